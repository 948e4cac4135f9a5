package com.huawei.mytime;

/**
 * The manifest configuration information.
 * 
 */
public final class Manifest {

	/**
	 * The permission configuration information.
	 * 
	 */
	public static final class permission {
		/**
		 * The constant that indicate the permissions.
		 */
		public static final String permissions = "com.huawei.photoshare.permissions";
	}
}
