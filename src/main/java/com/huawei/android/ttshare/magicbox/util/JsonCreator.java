/*
 * Builds a login request body: a "csrf" object holding csrf_param and csrf_token, and a "data"
 * object holding UserName and Password.
 */
package com.huawei.android.ttshare.magicbox.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求json构造类
 */
public class JsonCreator {

	/**
	 * 返回CSRF请求格式的json
	 * @param csrfparam
	 * @param csrftoken，
	 * @param userName 用户名登录页面传入
	 * @param password 密码登录页面传入
	 * @return
	 */
	public static JSONObject creatCSRFJson(String csrfparam, String csrftoken,
			String userName, String password) {

		JSONObject jObj = new JSONObject();
		try {

			JSONObject jObj1 = new JSONObject();
			// Each null argument is stored as an empty string, so all four keys are always
			// present.
			if (csrfparam != null) {
				jObj1.put("csrf_param", csrfparam);
			} else {
				jObj1.put("csrf_param", "");
			}
			if (csrftoken != null) {
				jObj1.put("csrf_token", csrftoken);
			} else {
				jObj1.put("csrf_token", "");
			}

			JSONObject jObj2 = new JSONObject();
			if (userName != null) {
				jObj2.put("UserName", userName);
			} else {
				jObj2.put("UserName", "");
			}
			if (password != null) {
				jObj2.put("Password", password);
			} else {
				jObj2.put("Password", "");
			}

			jObj.put("csrf", jObj1);

			jObj.put("data", jObj2);

		} catch (JSONException e) {
			// On a JSONException the caller receives null instead of a partly filled object.
			jObj = null;
			e.printStackTrace();
		}
		return jObj;
	}
}
