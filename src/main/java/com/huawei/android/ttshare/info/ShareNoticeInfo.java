/*
 * Plain holder for one share notice: share name, path, display name and account, each stored and
 * returned as given, with no checks or defaults.
 */
package com.huawei.android.ttshare.info;

public class ShareNoticeInfo{
		private String shareName;
		private String sharePath;
		private String displayName;
		private String shareAccount;
		
		public String getShareName() {
			return shareName;
		}
		public void setShareName(String shareName) {
			this.shareName = shareName;
		}
		public String getSharePath() {
			return sharePath;
		}
		public void setSharePath(String sharePath) {
			this.sharePath = sharePath;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String getShareAccount() {
			return shareAccount;
		}
		/**
		 * The parameter name differs from the field, but the value is stored unchanged.
		 */
		public void setShareAccount(String account) {
			this.shareAccount = account;
		}
	}
