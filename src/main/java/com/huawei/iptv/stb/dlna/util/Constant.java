/*
 * Central constants for the media browser: content-provider URIs and column names for the cloud
 * store, DLNA service and MediaStore tables; Intent extra keys; message, broadcast and return
 * codes; and integer codes for device, media, folder, search and player types. A few helpers turn
 * those codes into something usable: IntentTool builds explicit Intents that carry a compressed
 * MediaInfo to the matching browser activity, DeviceTypeIcon and MediaType map type codes to
 * drawable resources or readable names, DeviceType groups device codes into categories, and
 * isSdCard classifies mount paths. Most members are compile-time constants;
 * DLNA_DB_STORE_MODE_IN_LOCAL and DataBaseDebugFlag are mutable statics shared by the whole
 * process.
 */
package com.huawei.iptv.stb.dlna.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.ui.CloudDeviceImageBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.DLNADeviceAudioBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.DLNADeviceFolderBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.DLNADeviceImageBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.DLNADeviceVideoBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.LocalDeviceAudioBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.LocalDeviceFolderBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.LocalDeviceImageBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.LocalDeviceVideoBrowserActivity;
import com.huawei.iptv.stb.dlna.ui.MyMediaActivity;
import com.huawei.mytime.R;

/********************************************************
 * Description: 常量定义
 * 			 	
 ********************************************************/

public class Constant {
	/**
	 * Addresses of the cloud content provider: every Uri here is built from AUTHORITY, so changing
	 * the authority moves all of them together, and the nested classes hold the column names and
	 * flag values used against those tables.
	 */
	public static class CloudProvider {
		public static final String AUTHORITY = "com.huawei.stb.cloud.provider";
		
		/**
		 * Database file names for media data and account data.
		 */
		public static final String MEDIA_DB_NAME = "media.db";
		public static final String ACCOUNTINFO_DB_NAME = "account.db";
		
		/**
		 * Kept as a String ending in "/" rather than a Uri, so callers can append a table or path
		 * segment before parsing it themselves.
		 */
		public static final String MEDIAURI = "content://" + AUTHORITY + "/";
		public static final Uri ACCOUNTURI = Uri.parse("content://" + AUTHORITY + "/Account");
		public static final Uri PRODUCTURI = Uri.parse("content://" + AUTHORITY + "/Product");
		public static final Uri LOGINTYPEURI = Uri.parse("content://" + AUTHORITY + "/LoginType");
		public static final Uri SHAREFRIENDURI = Uri.parse("content://" + AUTHORITY + "/ShareFriends");
		/**
		 * Parsed from the same "/ShareFriends" path as SHAREFRIENDURI, so both constants address
		 * the same provider table.
		 */
		public static final Uri CLOUD_DEVICE_FRIEND_URI = Uri.parse("content://" + AUTHORITY + "/ShareFriends");
		/**
		 * Friend-name value "0", stored or compared as a string rather than an integer.
		 */
		public static final String NO_FRIEND_NAME = "0";
		/**
		 * Column names of the ShareFriends table; HAS_NEW holds a NewPhoto value.
		 */
		public static class ShareFriendData {
			public static final String ACCOUNT_ID = "ACCOUNTID";
			public static final String HAS_NEW = "HASNEW";
			public static final String FRIEND_ACCOUNT_NAME = "FRIENDACCOUNTNAME";
			public static final String FRIEND_DISPLAY_NAME = "FRIENDNAME";
		}
		/**
		 * Values for the HASNEW columns: 0 means no new photos, 1 means new photos exist.
		 */
		public static class NewPhoto{
		    public static final int NONEW = 0;
		    public static final int HASNEW = 1;
		}
		/**
		 * Column names of the Account table; ONLINE holds an IsOnline value and LOGIN_TYPE a
		 * LoginType value.
		 */
		public static class AccountData {
			public static final String ACCOUNT_ID = "ACCOUNTID";
			public static final String LOGIN_TYPE = "LOGINTYPE";
			public static final String ONLINE = "ONLINE";
			public static final String PRODUCT_TYPE = "PRODUCTTYPE";
			public static final String PRODUCT_NAME = "PRODUCTNAME";
			public static final String ENCRYPT_PASSWORD = "ENCRYPTPASSWORD";
			public static final String NAME = "NAME";
			public static final String NICK_NAME = "NICKNAME";
			public static final String ACCOUNT_ICON = "ACCOUNTICON";
			public static final String HAS_NEW = "HASNEW";
		}
		/**
		 * Column names of cloud media rows; URL and thumbnail each have a remote column and a
		 * *LOCAL column, and ACCOUNT_ID plus FRIEND_ACCOUNT_NAME tie a row to its owner account
		 * and sharing friend.
		 */
		public static class MediaData {
		    public static final String MEDIA_INFO_ID = "MEDIAINFOID";
			public static final String MEDIA_NAME = "MEDIANAME";
			public static final String MEDIA_DESC = "MEDIADESC";
			public static final String MEDIA_THUMB_URL = "MEDIATHUMBURL";
			public static final String MEDIA_THUMBURL_LOCAL = "MEDIATHUMBURLLOCAL";
			public static final String MEDIA_URL = "MEDIAURL";
			public static final String MEDIA_URL_LOCAL = "MEDIAURLLOCAL";
			public static final String FOLDER_NAME = "FOLDERNAME";
			public static final String MEDIA_SIZE = "MEDIASIZE";
			public static final String MEDIA_CREATE_TIME = "MEDIACREATETIME";
			public static final String MEDIA_MODIFY_TIME = "MEDIAMODIFYTIME";
			public static final String MEDIA_CREATE_DATE = "MEDIACREATEDATE";
			public static final String MEDIA_MODIFY_DATE = "MEDIAMODIFYDATE";
			public static final String MEDIA_ISNEW = "MEDIAISNEW";
			public static final String ACCOUNT_ID = "ACCOUNTID";
			public static final String FRIEND_ACCOUNT_NAME = "FRIENDACCOUNTNAME";
		}
		/**
		 * Column names of the Product table.
		 */
		public static class ProductData {
			public static final String PRODUCT_ID = "PRODUCTID";
			public static final String PRODUCTICON = "PRODUCTICON";
			public static final String PRODUCT_CLASS_NAME = "PRODUCTCLASSNAME";
			public static final String PRODUCT_DESC = "PRODUCTDESC";
		}
		
		/**
		 * Values stored in AccountData.ONLINE.
		 */
		public static class IsOnline {
			public static final int OFFLINE = 0;
			public static final int ONLINE = 1;
		}
		
		/**
		 * Table names; they match the last path segments of PRODUCTURI, ACCOUNTURI and
		 * LOGINTYPEURI.
		 */
		public static class TableName {
			public static final String PRODUCT = "Product";
			public static final String ACCOUNT = "Account";
			public static final String LOGINTYPE = "LoginType";
		}
	}
	
	/**
	 * Content URIs queried by the browsers: DLNA entries come from the DLNA service provider,
	 * local entries from the platform MediaStore.
	 */
	public static class  URI {
		/**
		 * Base of every DLNA_* Uri below; each one appends a single table segment to it, so
		 * changing this authority moves all of them.
		 */
		public static final Uri DLNA_SERVICE_URI = Uri.parse("content://com.huawei.dlna.service.database.provider");
		public static final Uri SHAREDFILE_URI = Uri.parse("content://com.huawei.iptv.stb.mymedia.sharedfile.provider");
		
		public static final Uri DLNA_IMAGE_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "Image");
		public static final Uri DLNA_IMAGEFOLDER_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "ImageFolder");
		public static final Uri DLNA_FOLDER_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "Folder");
		public static final Uri DLNA_UNKNOWN_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "UNKNOWN");
		public static final Uri DLNA_AUDIO_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "Audio");
		public static final Uri DLNA_AUDIOFOLDER_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "AudioFolder");
		public static final Uri DLNA_VIDEO_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "Video");
		public static final Uri DLNA_VIDEOFOLDER_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "VideoFolder");
		public static final Uri DLNA_DEVICES_URI = Uri.withAppendedPath(DLNA_SERVICE_URI, "Devices");
		
		/**
		 * Local audio, video and image come from the standard MediaStore external-storage tables
		 * rather than the DLNA provider.
		 */
		public static final Uri LOCAL_AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		public static final Uri LOCAL_VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		public static final Uri LOCAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		/**
		 * Parsed by hand because MediaStore defines no constant for this devices path.
		 */
		public final static Uri LOCAL_DEVICE_URI = Uri.parse("content://media/external/devices");
	}
	
	public static final boolean QUERY_MODE_ALL_DATA = false;	// 数据库查询时只查询有用信息
	/**
	 * Not final, so any code can change this shared storage-mode value at runtime.
	 */
	public static int DLNA_DB_STORE_MODE_IN_LOCAL = 0;
	/**
	 * Mutable, process-wide debug switch; because it is not final, checks on it are evaluated at
	 * runtime rather than removed at compile time.
	 */
	public static boolean DataBaseDebugFlag = true;
	/**
	 * 调试打印级别定义
	 */
	public static final class LogLevel {
		/**
		 * Log levels ordered 0 to 5 from INFO to FATAL, which allows threshold comparisons such as
		 * level >= ERROR.
		 */
		public static final int INFO = 0;
		public static final int VIEW = 1;
		public static final int DEBUG = 2;
		public static final int ERROR = 3;
		public static final int WARNING = 4;
		public static final int FATAL = 5;
	}

	/**
	 * Keys for Intent extras and bundles; a sender and its receiver must use the same key string,
	 * so renaming a value breaks the exchange even though the Java constant name stays the same.
	 */
	public static final class IntentKey {
		public static final String MEDIA_DATA = "MEDIA_DATA";
		public static final String DEVICE_ID = "DEVICE_ID";
		public static final String MEDIA_INFO_LIST = "MEDIA_INFO_LIST";
		public static final String CURRENTMEDIAINFO = "CURRENTMEDIAINFO";
		public static final String CURRENT_PLAY_URL = "CURRENT_PLAY_URL";
		public static final String CURRENT_INDEX = "CURRENT_INDEX";
		public static final String UNIQ = "UNIQ";
		public static final String SEEK_POS = "SEEK_POS";
		public static final String MEDIA_REQUEST_TYPE = "MEDIA_REQUEST_TYPE";
		public static final String VOLUME_SET_VALUE = "VOLUME_SET_VALUE";
		public static final String VOLUME_ADJUST_TYPE = "VOLUME_ADJUST_TYPE";
		public static final String ISSHARE = "ISSHARE";
		public static final String MEDIALIST_PACKAGE_ORDERID = "MEDIALIST_PACKAGE_ORDERID";
		public static final String MEDIALIST_PACKAGE_COUNT = "MEDIALIST_PACKAGE_COUNT";
		public static final String MEDIALIST_ID = "MEDIALIST_ID";
		public static final String IS_REUSE_AUDIOPLAYER = "IS_REUSE_AUDIOPLAYER";
		public static final String MOUNTED_PATH = "MOUNTED_PATH";
		public static final String ERROR_INFO = "ERROR_INFO";
		public static final String IS_INTERNAL_PLAYER = "IS_INTERNAL_PLAYER";
		public static final String CLOUD_DISPLAY_TYPE = "CLOUD_DISPLAY_TYPE";
		public static final String MEDIA_DURATION = "MEDIA_DURATION";
		
		/**
		 * Lower-case keys, unlike the upper-case keys above; they name fields of a search result
		 * record.
		 */
		public static final String SEARCH_DATA = "data";
		public static final String SEARCH_TITLE = "title";
		public static final String SEARCH_DISPLAYNAME = "_display_name";
		public static final String SEARCH_ALBUM = "album";
		public static final String SEARCH_ARTIST = "artist";
		public static final String SEARCH_THUMBURL = "thumbnail_url";
		public static final String SEARCH_MEDIATYPE = "media_type";
		
		
		/**
		 * Keys used on messages between the broadcast receiver, the service and the player.
		 */
		public static final String RECEIVER_TO_SERVICE_ACTION = "RECEIVER_TO_SERVICE_ACTION";
		public static final String SENDER_UNIQ_PLAYER_TO_MCS = "SENDER_UNIQ_PLAYER_TO_MCS";
	}
	
	/**
	 * 浏览页面跳转的Intent构造
	 */
	public static final class IntentTool {
		/**
		 * The only builder here without a MediaInfo argument: it opens the home activity and puts
		 * no extras.
		 */
		public static Intent getHomePageIntent(Context context) {
			Intent intent = new Intent();
			intent.setClass(context, MyMediaActivity.class);
			return intent;
		}
		
		/**
		 * Every builder below follows the same pattern: check mi with PreConditions.checkNotNull
		 * first, set an explicit target activity, and store mi.compress() under
		 * IntentKey.CURRENTMEDIAINFO, so the target activity reads its starting item from that
		 * key.
		 */
		public static Intent getDLNAAudioIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, DLNADeviceAudioBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		public static Intent getDLNAVideoIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, DLNADeviceVideoBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		public static Intent getDLNAImageIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, DLNADeviceImageBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		/**
		 * Target for DLNA folders, as opposed to the typed audio, video and image browsers above.
		 */
		public static Intent getDLNAFolderIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, DLNADeviceFolderBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		/**
		 * Local counterpart of getDLNAFolderIntent; it targets the local folder browser.
		 */
		public static Intent getLocalBrowserIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, LocalDeviceFolderBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		public static Intent getLocalVideoBrowserIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, LocalDeviceVideoBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		public static Intent getLocalAudioBrowserIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, LocalDeviceAudioBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		public static Intent getLocalImageBrowserIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, LocalDeviceImageBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
		
		/**
		 * Cloud devices have only an image browser builder here, so other cloud media types get no
		 * Intent from IntentTool.
		 */
		public static Intent getCloudImageBrowserIntent(Context context, MediaInfo mi) {
			PreConditions.checkNotNull(mi);
			Intent intent = new Intent();
			intent.setClass(context, CloudDeviceImageBrowserActivity.class);
			intent.putExtra(IntentKey.CURRENTMEDIAINFO, mi.compress());
			return intent;
		}
	}
	
	/**
	 * 查找对象数据时的重试次数
	 */
	public static final int RetryBlkTimes = 2;
	
	/**
	 * SD卡挂载路径前缀
	 */
	public static final String PrefixSDPath = "/mnt/mmcblk";
	/**
	 * Returns false for a path rejected by StringUtils.isEmpty before startsWith is reached;
	 * otherwise it checks the prefix. Example: "/mnt/mmcblk0p1/DCIM" gives true and
	 * "/mnt/sda/sda1" gives false.
	 */
	public static boolean isSdCard(String path) {
		return !StringUtils.isEmpty(path) && path.startsWith(Constant.PrefixSDPath);
	}
	
	/**
	 * 刷新时的预览模式
	 */
    public static final class AnimationType {
        /**
         * Page-transition codes: 0 means no animation, 1 means new content enters from the right
         * while old content leaves left, and 2 is the mirror case.
         */
        public static final int MSG_ANIMATION_TYPE_NO = 0;
        public static final int MSG_ANIMATION_TYPE_R_IN_L_OUT = 1;
        public static final int MSG_ANIMATION_TYPE_L_IN_R_OUT = 2;
    } 
	
	/**
	 * 返回类型
	 */
	public static final class ReturnType {
		/**
		 * Result codes shared by the data layer; 0 is success and 1 to 9 each name a specific
		 * outcome, so callers should compare against these names rather than treat any non-zero
		 * value as failure.
		 */
		public static final int RET_TYPE_OK = 0;
		public static final int RET_TYPE_FAILED = 1;
		public static final int RET_TYPE_DATA_NOT_CHANGED = 2;
		public static final int RET_TYPE_DATA_CHANGED = 3;
		public static final int RET_TYPE_CUR_FOCUSE_NOT_EXISTED = 4;
		public static final int RET_TYPE_DATA_NOT_EXISTED = 5;
		public static final int RET_TYPE_DIR_NOT_EXISTED = 6;
		public static final int RET_TYPE_ADD_DATA = 7;
		public static final int RET_TYPE_NOT_DATA = 8;
		public static final int RET_TYPE_OBJECT_EXISTED = 9;
	}
	
	/**
	 * 设备和操作ID
	 */
	public static final class LogicMessage {
		/**
		 * Logic-layer message ids are offsets from 5000 (5001 to 5015), which keeps them apart
		 * from the small UIMessage and BroadcastMsg ids when they go through the same handler; new
		 * ids should continue at INIT + 16.
		 */
		public static final int MSG_LOGIC_INIT = 5000;
		public static final int MSG_LOGIC_GETDATA = MSG_LOGIC_INIT + 1;
		public static final int MSG_LOGIC_GETFOLDER_INFO = MSG_LOGIC_INIT + 2;
		public static final int MSG_LOGIC_GETDATA_LIST_BY_ARTIST = MSG_LOGIC_INIT + 3;
		public static final int MSG_LOGIC_GETDATA_LIST_BY_DIR = MSG_LOGIC_INIT + 4;
		public static final int MSG_LOGIC_GETDATA_LIST_BY_ALBUM = MSG_LOGIC_INIT + 5;
		public static final int MSG_LOGIC_GETDATA_LIST_BY_TIME = MSG_LOGIC_INIT + 6;
		public static final int MSG_LOGIC_GETDATA_STATISTIC_BY_DIR = MSG_LOGIC_INIT + 7;
		public static final int MSG_LOGIC_SENDLIST_TO_PLAYER = MSG_LOGIC_INIT + 8;
		public static final int MSG_LOGIC_DEVICE_DOWN = MSG_LOGIC_INIT + 9;
		public static final int MSG_LOGIC_DEVICE_UP = MSG_LOGIC_INIT + 10;
		public static final int MSG_LOGIC_COPYFILE = MSG_LOGIC_INIT + 11;
		public static final int MSG_LOGIC_REQUEST_SHARE = MSG_LOGIC_INIT + 12;
		public static final int MSG_LOGIC_START_AUDIOPLAYER_BY_ARTIST = MSG_LOGIC_INIT + 13;
		public static final int MSG_LOGIC_START_AUDIOPLAYER_BY_ALBUM = MSG_LOGIC_INIT + 14;
		public static final int MSG_LOGIC_GET_DEVICE_NAME_LIST = MSG_LOGIC_INIT + 15;
	}

	/**
	 * 文件路径定义
	 */
	public static final class LocalFile {
		/**
		 * Fixed download directories and the default file extensions paired with them.
		 */
		public static final String LOCAL_AUDIO_PATH = "/data/download/audio";
		public static final String DEFAULT_AUDIO_EXTENNAME = "mp4";
		public static final String LOCAL_IMGAE_PATH = "/data/download/image";
		public static final String DEFAULT_IMAGE_EXTENNAME = "png";
	}
	
	/**
	 * DLNA 的图标的路径定义
	 */
	public static final class DeviceTypeIcon {
		/**
		 * Asset path strings for device icons; getDeviceIcon and getDeviceLogo return the resource
		 * ids below, not these paths.
		 */
		public static final String DEVICE_TYPE_DMS_ICON = "Graphics/720p/folder/deviceIcon_DLNA.png";
		public static final String DEVICE_TYPE_HW_CELLPHONE_ICON = "Graphics/720p/folder/deviceIcon_CELLPHONE.png";
		public static final String DEVICE_TYPE_HW_STB_ICON = "Graphics/720p/folder/deviceIcon_STB.png";
		public static final String DEVICE_TYPE_HW_PAD_ICON = "Graphics/720p/folder/deviceIcon_PAD.png";
		public static final String DEVICE_TYPE_SD_ICON = "Graphics/720p/folder/deviceIcon_SD.png";
		public static final String DEVICE_TYPE_U_ICON = "Graphics/720p/folder/deviceIcon_USB.png";
		public static final String DEVICE_TYPE_UNKNOWN_ICON = "Graphics/720p/folder/deviceIcon_Unknown.png";
		
		/**
		 * Drawable resource ids by device type; SD and USB storage share the same drawable.
		 */
		public static final int DEVICE_TYPE_DMS_ICON_ID = R.drawable.edit_bg_click;
		public static final int DEVICE_TYPE_HW_CELLPHONE_ICON_ID = R.drawable.edit_button_selector;
		public static final int DEVICE_TYPE_HW_STB_ICON_ID = R.drawable.edit_btn;
		public static final int DEVICE_TYPE_HW_PAD_ICON_ID = R.drawable.button_white_shape_new;
		public static final int DEVICE_TYPE_SD_ICON_ID = R.drawable.especially_alert_btn;
		public static final int DEVICE_TYPE_U_ICON_ID = R.drawable.especially_alert_btn;
		public static final int DEVICE_TYPE_UNKNOWN_ICON_ID = R.drawable.channel_item_shape;

		/**
		 * Logo resource ids; cellphone and STB share one drawable, as do SD and USB, and DMS and
		 * unknown share another.
		 */
		public static final int DEVICE_TYPE_HW_CELLPHONE_ICON_LOGO_ID = R.drawable.ic_send;
		public static final int DEVICE_TYPE_HW_PAD_ICON_LOGO_ID = R.drawable.ic_pho_default;
		public static final int DEVICE_TYPE_HW_STB_ICON_LOGO_ID = R.drawable.ic_send;
		public static final int DEVICE_TYPE_DMS_ICON_LOGO_ID = R.drawable.ic_load_dialog;
		public static final int DEVICE_TYPE_SD_ICON_LOGO_ID = R.drawable.ic_send_normal;
		public static final int DEVICE_TYPE_U_ICON_LOGO_ID = R.drawable.ic_send_normal;
		public static final int DEVICE_TYPE_UNKNOWN_ICON_LOGO_ID = R.drawable.ic_load_dialog;
		/**
		 * Cloud device icons depend on connectivity, so there is one id for online and one for
		 * offline.
		 */
		public static final int DEVICE_TYPE_HW_HICLOUD_ICON_ONLINE_ID = R.drawable.edit_bg;
		public static final int DEVICE_TYPE_HW_HICLOUD_ICON_OFFLINE_ID = R.drawable.dropmenu_bg;
		public static final int DEVICE_TYPE_CLOUD_ICON_LOGO_ID = R.drawable.ic_input;
		
		/**
		 * Maps a DeviceType code to its icon resource id; isNetWorkConnected matters only for
		 * DEVICE_TYPE_CLOUD.
		 */
		public static int getDeviceIcon(int iconType, boolean isNetWorkConnected) {
			switch (iconType) {
			case DeviceType.DEVICE_TYPE_DMS:
				return DEVICE_TYPE_DMS_ICON_ID;
			case DeviceType.DEVICE_TYPE_HW_CELLPHONE:
				return DEVICE_TYPE_HW_CELLPHONE_ICON_ID;
			case DeviceType.DEVICE_TYPE_HW_STB:
				return DEVICE_TYPE_HW_STB_ICON_ID;
			case DeviceType.DEVICE_TYPE_HW_PAD:
				return DEVICE_TYPE_HW_PAD_ICON_ID;
			case DeviceType.DEVICE_TYPE_U:
				return DEVICE_TYPE_U_ICON_ID;
			case DeviceType.DEVICE_TYPE_SD:
				return DEVICE_TYPE_SD_ICON_ID;
            case DeviceType.DEVICE_TYPE_CLOUD:
                // Example: getDeviceIcon(22, false) returns
                // DEVICE_TYPE_HW_HICLOUD_ICON_OFFLINE_ID.
                return isNetWorkConnected ? DEVICE_TYPE_HW_HICLOUD_ICON_ONLINE_ID : DEVICE_TYPE_HW_HICLOUD_ICON_OFFLINE_ID;
			}
			
			// Fallback for every other code, including OTHER_PRODUCT (0), FAVORITE (21) and
			// UNKNOWN (-1).
			return DEVICE_TYPE_UNKNOWN_ICON_ID;
		}
		
		/**
		 * Like getDeviceIcon but with no connectivity argument; cloud devices always get
		 * DEVICE_TYPE_CLOUD_ICON_LOGO_ID here.
		 */
		public static int getDeviceLogo(int iconType) {
			switch (iconType) {
		    case DeviceType.DEVICE_TYPE_DMS:
                return DEVICE_TYPE_DMS_ICON_LOGO_ID;
			case DeviceType.DEVICE_TYPE_HW_CELLPHONE:
				  return DEVICE_TYPE_HW_CELLPHONE_ICON_LOGO_ID;
			case DeviceType.DEVICE_TYPE_HW_STB:
			    return DEVICE_TYPE_HW_STB_ICON_LOGO_ID;
			case DeviceType.DEVICE_TYPE_HW_PAD:
				return DEVICE_TYPE_HW_PAD_ICON_LOGO_ID;
			case DeviceType.DEVICE_TYPE_U:
			    return DEVICE_TYPE_U_ICON_LOGO_ID;
			case DeviceType.DEVICE_TYPE_SD:
			    return DEVICE_TYPE_SD_ICON_LOGO_ID;
	        case DeviceType.DEVICE_TYPE_CLOUD:
	            return DEVICE_TYPE_CLOUD_ICON_LOGO_ID;
			}

			// Unmatched codes fall back to the DMS logo rather than a separate unknown logo, so
			// DEVICE_TYPE_UNKNOWN_ICON_LOGO_ID is never returned by this method.
			return DEVICE_TYPE_DMS_ICON_LOGO_ID;
		}
	}
	
	/**
	 * 数据类型定义
	 */
	public static final class MediaType {
		/**
		 * Media type codes, counted from BASE and not contiguous: 3, 5 and 7 are unused, and MEDIA
		 * (9) sits between IMAGE and the folder types; a new code must not reuse an existing value
		 * or the switch statements below would not compile.
		 */
		public static final int UNKNOWN_TYPE = -1;
		public static final int BASE = 0;
		public static final int DEVICE = BASE + 1;
		public static final int FOLDER = BASE + 2;
		public static final int VIDEO = BASE + 4;
		public static final int AUDIO = BASE + 6;
		public static final int IMAGE = BASE + 8;
		public static final int MEDIA = BASE + 9;
		public static final int VIDEOFOLDER = BASE + 10;
		public static final int AUDIOFOLDER = BASE + 11;
		public static final int IMAGEFOLDER = BASE + 12;
		public static final int CLOUDMUSIC = BASE + 13;
		public static final int CLOUDPHOTO = BASE + 14;
		public static final int CLOUDFRIEND = BASE + 15;
		
		/**
		 * Returns a readable name for logging; the variable starts at "UNKNOWN_TYPE", so every
		 * unmatched value yields that string.
		 */
		public static final String getMediaTypeName(int mediaType) {
			String ret = "UNKNOWN_TYPE";
			
			switch(mediaType) {
			case UNKNOWN_TYPE:
				ret = "UNKNOWN_TYPE";
				break;
			case DEVICE:
				ret = "DEVICE";
				break;
			case FOLDER:
				ret = "FOLDER";
				break;
			case VIDEO:
				ret = "VIDEO";
				break;
			case AUDIO:
				ret = "AUDIO";
				break;
			case IMAGE:
				ret = "IMAGE";
				break;
			case VIDEOFOLDER:
				ret = "VIDEOFOLDER";
				break;
			case AUDIOFOLDER:
				ret = "AUDIOFOLDER";
				break;
			case IMAGEFOLDER:
				ret = "IMAGEFOLDER";
                break;
            case CLOUDMUSIC:
                ret = "CLOUDMUSIC";
                break;
            case CLOUDPHOTO:
                ret = "CLOUDPHOTO";
                break;
            case CLOUDFRIEND:
                ret = "CLOUDFRIEND";
                break;
			// Reached for BASE (0), MEDIA (9) and any other value without its own case, so
			// getMediaTypeName(9) returns "UNKNOWN_TYPE" rather than "MEDIA".
			default:
				ret = "UNKNOWN_TYPE";
				break;
			}
			
			return ret;
		}
		
		/**
		 * Background drawable for the classify page; only IMAGE, FOLDER, AUDIO and VIDEO are
		 * mapped, and every other type returns -1, which callers must check before using it as a
		 * resource id.
		 */
		public static final int getClassifyPageBackground(int mediaType) {
			int res = -1;
			
			switch(mediaType) {
			case IMAGE:
				res = R.drawable.analytics_checkbox_style;
				break;
			case FOLDER:
			    res = R.drawable.alert_panel;
			    break;
			case AUDIO:
			    res = R.drawable.alert_btn_selected;
			    break;
			case VIDEO:
			    res = R.drawable.arrow;
                break;
            default:
                break;
			}
			
			return res;
		}
		
		
		/**
		 * Same four-type mapping as getClassifyPageBackground but returns a different drawable per
		 * type; unmatched types return -1.
		 */
		public static final int getClassifyPageDeviceResId(int mediaType) {
			int res = -1;
			
			switch(mediaType) {
			case IMAGE:
				res = R.drawable.ic_slide_interval_press_right;
				break;
			case FOLDER:
                res = R.drawable.ic_slide_interval_press_middle;
                break;
			case AUDIO:
                res = R.drawable.ic_send_press;
                break;
			case VIDEO:
                res = R.drawable.ic_slide_interval_selector_left;
                break;
			default:
                break;
			}
			
			return res;
		}
	}
	
	/**
	 * 文件夹类型定义
	 */
	public static final class FolderType {
		/**
		 * Folder content classes: -1 means not yet known, 0 means empty, 1 means subfolders only,
		 * and 2 means media is present.
		 */
		public static final int FOLDER_TYPE_UNKNOWN = -1;
		public static final int FOLDER_EMPTY = 0;
		public static final int FOLDER_ONLYFOLDER = 1;
		public static final int FOLDER_MEDIA = 2;
		
	}
	
    /**
     * Device codes: DLNA peers use small non-negative values, DMS, favorite and cloud are in the
     * 20s, and local removable storage uses negative values, so a code's range already hints at
     * its category.
     */
    public static final class DeviceType {
        public static final int DEVICE_TYPE_UNKNOWN = -1;
        public static final int DEVICE_TYPE_OTHER_PRODUCT = 0;
        public static final int DEVICE_TYPE_HW_CELLPHONE = 1;
        public static final int DEVICE_TYPE_HW_STB = 2;
        public static final int DEVICE_TYPE_HW_PAD = 3;
        public static final int DEVICE_TYPE_DMS = 20;
        public static final int DEVICE_TYPE_FAVORITE = 21;
        public static final int DEVICE_TYPE_CLOUD = 22;
        /**
         * Storage devices get negative codes, so no overlap is possible with the non-negative
         * network device codes.
         */
        public static final int DEVICE_TYPE_U = -11;
        public static final int DEVICE_TYPE_SD = -12;

        /**
         * True only for SD (-12) and USB (-11).
         */
        public static boolean isExternalStorage(int deviceType) {
            return deviceType == DEVICE_TYPE_SD || deviceType == DEVICE_TYPE_U;
        }

        /**
         * OTHER_PRODUCT (0) and DMS (20) count as DLNA devices alongside the three HW types;
         * cloud, favorite, storage and unknown codes do not.
         */
        public static boolean isDLNADevice(int deviceType) {
            return deviceType == DEVICE_TYPE_HW_CELLPHONE
                    || deviceType == DEVICE_TYPE_HW_STB
                    || deviceType == DEVICE_TYPE_HW_PAD
                    || deviceType == DEVICE_TYPE_OTHER_PRODUCT
                    || deviceType == DEVICE_TYPE_DMS;
        }

        /**
         * A strict subset of isDLNADevice: only cellphone (1), STB (2) and pad (3).
         */
        public static boolean isHWDevice(int deviceType) {
            return deviceType == DEVICE_TYPE_HW_CELLPHONE
                    || deviceType == DEVICE_TYPE_HW_STB
                    || deviceType == DEVICE_TYPE_HW_PAD;
        }

        /**
         * True only for 22; cloud is neither a DLNA device nor external storage by the checks
         * above.
         */
        public static boolean isCloudDevice(int deviceType) {
            return deviceType == DEVICE_TYPE_CLOUD;
        }
        
        /**
         * Maps a device code to a view id; the switch also accepts ProductType codes, which works
         * only because 1001 to 1003 do not collide with any DeviceType value, so new codes in
         * either class must stay distinct.
         */
        public static int getDevTypeResId(int devType) {
           switch(devType) {
           case DEVICE_TYPE_SD:
               return R.id.button_space;
           case DEVICE_TYPE_U:
               return R.id.button_cancle;
           case DEVICE_TYPE_HW_CELLPHONE: 
               return R.id.progress_message;
           case DEVICE_TYPE_HW_STB:
               return R.id.tv_list_item_title;
           case DEVICE_TYPE_HW_PAD:
               return R.id.copy_progress;
           case DEVICE_TYPE_DMS:
               return R.id.button_ok;
           case DEVICE_TYPE_CLOUD:
               return R.id.bottom_right;
           
           // ProductType codes reach this switch through the same int parameter, for example
           // getDevTypeResId(1002) returns R.id.tv_app_title.
           case ProductType.HICLOUD_TYPE:
               return R.id.bottom_left;
           case ProductType.TIANYI_TYPE:
               return R.id.tv_app_title;
           case ProductType.QQ_TYPE:
               return R.id.iv_app_icon;
           // UNKNOWN, OTHER_PRODUCT, FAVORITE and unmatched product codes all end here.
           default:
               return R.id.tv_list_item_layout;
           }
        }
    }	
    
    public static class ProductType{
        /**
         * Product codes start at 1001 so they stay clear of the DeviceType values that share the
         * getDevTypeResId switch.
         */
        public static final int HICLOUD_TYPE = 1001;
        public static final int TIANYI_TYPE = 1002;
        public static final int QQ_TYPE = 1003;
    }
    
    /**
     * 云设备显示方式
     */
    public static final class CLOUDDISPLAYTYPE {
        /**
         * Cloud browse layouts: grouped by directory (0) or by date (1).
         */
        public static final int CLOUD_TYPE_DIR = 0;
        public static final int CLOUD_TYPE_DATE = 1;
    }
    
    /**
     * 云设备查询方式
     */
    public static final class CLOUDQUERYTYPE {
        /**
         * Query grouping for cloud data: by album folder (0) or by date (1).
         */
        public static final int QUERY_FOLD_ALBUM = 0;
        public static final int QUERY_FOLD_DATE = 1;
    }
    
    /**
     * 客户端类型的唯一标识
     */
    public static final class ClientTypeUniq {
        /**
         * Identifier strings for each client kind; the value is the identity, so senders and
         * receivers must match it exactly.
         */
        public static final String DMS_UNIQ = "com.huawei.iptv.dlna.DMSClient";
        public static final String PUSH_UNIQ = "com.huawei.iptv.dlna.PushClient";
        public static final String SYN_UINQ = "com.huawei.iptv.dlna.SynClient";
        public static final String UNKNOWN_UNIQ = "com.huawei.iptv.dlna.UNKNOWN";
    }
	
	/**
	 * 消息类型定义
	 */
	public static final class UIMessage {
		/**
		 * UI handler message ids; value 1 is not assigned here.
		 */
		public static final int MSG_UI_REFRESH = 0;
		public static final int MSG_PREFOLDER_REFRESH = 2;
		public static final int MSG_UI_PUSH_HEADER = 3;
		public static final int MSG_UI_REFRESH_PREVIEW = 4;
		public static final int MSG_UI_REFRESH_NOTIFY = 5;
		public static final int MSG_UI_REFRESH_CLOUD_SHARE = 6;
		public static final int MSG_UI_REFRESH_SEARCH_RESULT = 7;
	}
	
	/**
	 * 服务注销的消息
	 */
	public static final class ServiceConnectionMSG {
		/**
		 * Sent when the service connection is lost.
		 */
		public static final int MSG_SERVICE_DISCONNECTED = 0;
	}
	
	/**
	 * 广播消息定义
	 */
	public static final class BroadcastMsg {
        // media
        public static final String ACTION_ON_MEDIA_SCANNER_FINISHED = Intent.ACTION_MEDIA_SCANNER_FINISHED;
        /**
         * These actions reuse the platform Intent constants, so receivers match the system
         * broadcasts directly.
         */
        public static final String ACTION_ON_MEDIA_MOUTED = Intent.ACTION_MEDIA_MOUNTED;
        public static final String ACTION_ON_MEDIA_UNMOUTED = Intent.ACTION_MEDIA_UNMOUNTED;

        /**
         * Handler ids that broadcasts are turned into; across this class the ids 1 to 13, 19 and
         * 20 are all distinct, so one handler can switch on every group, and new ids must avoid
         * those values.
         */
        public static final int MSG_ACTION_ON_MEDIA_MOUTED = 4;
        public static final int MSG_ACTION_ON_MEDIA_UNMOUTED = 5;
        public static final int MSG_ACTION_ON_MEDIA_SCANNER_FINISHED = 6;
    
        // network
        public static final String ACTION_ON_NETWORK_STATE_CHANGED = "android.net.ethernet.STATE_CHANGE";
        /**
         * Custom ethernet action strings, not defined by the public Android Intent class.
         */
        public static final String ACTION_ON_NETWORK_ETH_STATE_CHANGED = "android.net.ethernet.ETH_STATE_CHANGED";
  
        /**
         * Network broadcasts map to two handler ids: 12 for connected and 13 for disconnected.
         */
        public static final int MSG_ACTION_ON_NETWORK_CONNECTED = 12;
        public static final int MSG_ACTION_ON_NETWORK_DISCONNECTED = 13;
        
	    //VP发送的广播消息
        public final static String ACTION_VPSERVICE_CALLING = "com.huawei.iptv.vpservice.action.calling";
        /**
         * Broadcast actions sent by the VP service.
         */
        public final static String ACTION_VPSERVICE_CALLED = "com.huawei.iptv.vpservice.action.called";
        
		// dlna
		public static final String EXTRA_DEVICE_ID = "com.huawei.dlna.service.extra.deviceID";
		/**
		 * Extra keys and action strings of the DLNA service broadcasts; they must match the
		 * sending service exactly.
		 */
		public static final String EXTRA_MEDIA_INFO = "com.huawei.dlna.service.extra.mediaInfo";
		public static final String EXTRA_URI = "com.huawei.dlna.service.extra.uri";
		public static final String EXTRA_SEEK_MODE = "com.huawei.dlna.service.extra.seekMode";
		public static final String EXTRA_SEEK_TARGET = "com.huawei.dlna.service.extra.seekTarget";
		public static final String EXTRA_RESERVE = "com.huawei.dlna.service.extra.reserve";

		/**
		 * Action the DLNA service broadcasts when its stack is initialised.
		 */
		public static final String ACTION_ON_STACK_INIT = "com.huawei.dlna.service.action.OnStackInit";

		public static final String ACTION_ON_DMS_UP = "com.huawei.dlna.service.action.OnDMSUp";
		public static final String ACTION_ON_DMS_DOWN = "com.huawei.dlna.service.action.OnDMSDown";
		public static final String ACTION_ON_DMS_BROWSE_RESULT = "com.huawei.dlna.service.action.OnDMSBrowseResult";
		public static final String ACTION_ON_DMS_ADDSHARE = "com.huawei.dlna.service.action.addShare";
		public static final String ACTION_ON_DMS_DELSHARE = "com.huawei.dlna.service.action.delShare";
		public static final String ACTION_ON_DMS_ADDSHARE_RESULT = "com.huawei.dlna.service.action.addShare.result";
		public static final String ACTION_ON_DMS_DELSHARE_RESULT = "com.huawei.dlna.service.action.delShare.result";

		public static final String ACTION_ON_SET_MEDIA_URI = "com.huawei.dlna.service.action.OnSetMediaUri";
		public static final String ACTION_ON_PLAY = "com.huawei.dlna.service.action.OnPlay";
		public static final String ACTION_ON_PAUSE = "com.huawei.dlna.service.action.OnPause";
		public static final String ACTION_ON_STOP = "com.huawei.dlna.service.action.OnStop";
		public static final String ACTION_ON_SEEK = "com.huawei.dlna.service.action.OnSeek";
		
		/**
		 * DLNA handler ids; 4 to 6 are skipped because the media mount and scan messages above use
		 * them.
		 */
		public static final int MSG_ACTION_ON_DMS_UP = 1;
		public static final int MSG_ACTION_ON_DMS_DOWN = 2;
		public static final int MSG_ACTION_ON_DMS_BROWSE_RESULT = 3;
		public static final int MSG_ACTION_ON_SET_MEDIA_URI = 7;
		public static final int MSG_ACTION_ON_PLAY = 8;
		public static final int MSG_ACTION_ON_PAUSE = 9;
		public static final int MSG_ACTION_ON_STOP = 10;
		public static final int MSG_ACTION_ON_SEEK = 11;

		/**
		 * Cloud photo broadcasts and their handler ids, 19 and 20.
		 */
		public static final String ACTION_ON_CLOUD_NEW_PHOTO = "com.huawei.stb.cloud.newphoto";
        public static final String ACTION_ON_CLOUD_PHOTO = "com.huawei.stb.cloud.photo";
		public static final int MSG_ACTION_ON_CLOUD_NEW_PHOTO = 19;
        public static final int MSG_ACTION_ON_CLOUD_PHOTO = 20;
	}
	
	/**
	 * 设置当前主页面的焦点切换
	 */
	public static final class HOMEFOCUSCHANGE {
		/**
		 * Home-screen focus message ids from 110 to 121, kept apart from the small UIMessage ids.
		 */
		public static final int CHANGE_FOCUS_MSG = 110;
		public static final int MAINCHANGE_FOCUS_MSG = 119;
		public static final int HIDE_FOCUS_MSG = 120;
		public static final int HOME_CUCE_CHANGE = 121;
	}
	
	/**
	 * Kinds of items on the home screen: search entry, device, and add-item tile.
	 */
	public static final class HOMEITEMTYPE {
		public static final int HOME_SEARCH = 0;
		public static final int HOME_DEVICE = 1;
		public static final int HOME_ADDITEM = 2;
	}

    /**
     * Alive flag for devices: 0 means not alive, 1 means alive.
     */
    public static final class DEVICEISALIVE {
        public static final int DEVICE_NOT_ALIVED = 0;
        public static final int DEVICE_ALIVED = 1;
    }
    
    /**
     * Values for AccountData.LOGIN_TYPE: 0 means manual and 1 means automatic.
     */
    public static class LoginType {
        public static final int MANUAL = 0;

        public static final int AUTOMATIC = 1;
    }
    
	public static final class MediaRequestType {
		/**
		 * Values sent under IntentKey.MEDIA_REQUEST_TYPE: step one item or one page forward or
		 * back, or request the whole list; -1 is the unknown value.
		 */
		public static final int PREVIOUS_MEDIA = 0;
		public static final int NEXT_MEDIA = 1;
		public static final int PREVIOUS_PAGE = 2;
		public static final int NEXT_PAGE = 3;
		public static final int ALL_MEDIA_LIST = 4;
		public static final int UNKNOWND_TYPE = -1;
	}
	
	public static final class MCSMessage {
		/**
		 * Message ids exchanged with the MCS side; -1 is reserved for an unknown message, and
		 * registration must come before the playback ids can reach a callback.
		 */
		public static final int MSG_MCS_UNKNOWN = -1;
		public static final int MSG_REGISTER_CALLBACK = 0;
		public static final int MSG_UNREGISTER_CALLBACK = 1;
		public static final int MSG_REPORT_ERROR = 2;
		public static final int MSG_REQUEST_MEDIA_LIST = 3;
		/**
		 * MSG_SET_MEDIA_DATA replaces the play list and MSG_APPEND_MEDIA_DATA adds to it.
		 */
		public static final int MSG_SET_MEDIA_DATA = 4; // 设置播放列表
		public static final int MSG_APPEND_MEDIA_DATA = 5; // 追加播放列表
		public static final int MSG_PLAY = 6;	// 播放指定媒体
		public static final int MSG_PAUSE = 7;	// 暂停播放
		public static final int MSG_SEEK = 8;	// 拖动播放
		public static final int MSG_STOP = 9;	// 停止播放
		public static final int MSG_PLAYER_LIST = 10; // 播放列表
		public static final int MSG_DEVICE_DOWN = 11;
		public static final int MSG_DURATION = 12;
		public static final int MSG_CURRENT_PLAYING_PROGRAM = 13;
		public static final int MSG_ADJUST_VOLUME = 14;
	}
	
	/**
	 * 媒体播放模式定义
	 */
	public static final class MediaPlayMode {
		/**
		 * Playback modes 0 to 4: single, single repeat, repeat all, play all, and random.
		 */
		public static final int MP_MODE_SINGLE = 0;
		public static final int MP_MODE_SINGLE_CYC = 1;
		public static final int MP_MODE_ALL_CYC = 2;
		public static final int MP_MODE_ALL = 3;
		public static final int MP_MODE_RONDOM = 4;
	}
	
	/**
	 * 媒体播放状态定义
	 */
	public static final class MediaPlayerState {
		/**
		 * Player states counted from IDEL (0): playing 1, pause 2, stop 3, seek 4; -1 means
		 * unknown.
		 */
		public static final int MP_STATE_UNKNOWN = -1;
		public static final int MP_STATE_IDEL = 0;
		public static final int MP_STATE_PLAYING = MP_STATE_IDEL + 1;
		public static final int MP_STATE_PAUSE = MP_STATE_IDEL + 2;
		public static final int MP_STATE_STOP = MP_STATE_IDEL + 3;
		public static final int MP_STATE_SEEK = MP_STATE_IDEL + 4;
	}
	
	/**
	 * 日期类型
	 */
	public static final class DateType {
		/**
		 * Date-group codes are negative, from -994 down to -1000; TODAY has the smallest value and
		 * UNKNOWN the largest.
		 */
		public static final int UNKNOWN = -994;
		public static final int OTHERYEAR = -995;
		public static final int THISYEAR = -996;
		public static final int THISMONTH = -997;
		public static final int THISWEEK = -998;
		public static final int YESTERDAY = -999;
		public static final int TODAY = -1000;
	}
	
	/**
	 * 搜索的媒体类型（按位组合）
	 */
	public static final class SearchType {
	    /**
	     * Search media types are single bits (image 4096, music 256, video 16), so they combine
	     * with | and are tested with &.
	     */
	    public static final int SEARCHMEDIATYPE_UNKNOWN = 0;
	    public static final int SEARCHMEDIATYPE_IMAGE = (1 << 12);
	    public static final int SEARCHMEDIATYPE_MUSIC = (1 << 8);
	    public static final int SEARCHMEDIATYPE_VIDEO = (1 << 4);
	    /**
	     * Because the three bits do not overlap, the sum equals their OR: 4096 + 256 + 16 = 4368.
	     */
	    public static final int SEARCHMEDIATYPE_ALL = SEARCHMEDIATYPE_IMAGE + SEARCHMEDIATYPE_MUSIC + SEARCHMEDIATYPE_VIDEO;
	}
	
	/**
	 * 音量调节类型
	 */
	public static final class VolumeAdjustType {
	    /**
	     * Values sent under IntentKey.VOLUME_ADJUST_TYPE; ADJUST_SET goes with a target level in
	     * IntentKey.VOLUME_SET_VALUE, and -1 means unknown.
	     */
	    public static final int ADJUST_LOWER = 0;
	    public static final int ADJUST_SAME = 1;
	    public static final int ADJUST_RAISE = 2;
	    public static final int ADJUST_MUTE_ON = 3;
	    public static final int ADJUST_MUTE_OFF = 4;
	    public static final int ADJUST_SET = 5;
	    public static final int ADJUST_UNKNOWND = -1;
	}
}
