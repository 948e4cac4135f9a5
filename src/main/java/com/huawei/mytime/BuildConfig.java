package com.huawei.mytime;

/**
 * The Build configuration information.
 * 
 */
public final class BuildConfig {

	/**
	 * The constant that indicates if the application is in debug mode.
	 */
	public static final boolean DEBUG = false;
}
