package com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json;

/**
 * The JSONString interface allows a toJSONString( ) method so that a class can change the behavior of 
 * JSONArray.toString( ), JSONObject.toString( ), and JSONWriter.value( ). The toJSONString 
 * method will be used instead of the default behavior of using the Object's toString( ) method and quoting 
 * the result.
 * 
 */
public interface JSONString {
	/**
	 * The toJSONString method allows a class to produce its own JSON serialization. 
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
