package com.huawei.android.ttshare.util.protocol;

public class ProtocolUtil {
	
	private static final String XML_SUFFIX =  "xml";
	
	public static String getStandardBaseURL(String baseURL) {
		String eventUrl="";
		if(baseURL==null){
			return eventUrl;
		}
		
		// The suffix test ignores case and surrounding spaces, but the cut is made on the
		// unchanged string.
		if(baseURL.toLowerCase().trim().endsWith(XML_SUFFIX)){
			int pos = baseURL.lastIndexOf("/");
			if(pos>=0){
				baseURL = baseURL.substring(0,pos);
			}
		}
		
		eventUrl = baseURL;
		return eventUrl;

	}

}
