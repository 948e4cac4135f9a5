/*
 * Shared constants for the magic-box network layer: discovery strings and ports, Handler message
 * codes, Bundle keys, command codes, protocol field sizes, server result statuses, content URIs
 * and nested groups for error, backup and file states. Command reads TCP_SERVERPORT and the
 * MSG_STRING_* keys, and the literal statuses it passes to onError equal
 * CommunicationError.COMM_NET_NO_CONNECT and COMM_SOCKET_NO_CONNECT.
 */
package com.huawei.android.ttshare.magicbox;

import android.net.Uri;
import android.provider.MediaStore;

public class Contents
{
	/**
	 * Broadcast action name, extras key and value used for backup notifications.
	 */
	public static final String BACKUPBROADCASTNAME = "com.huawei.multiscreen.RECEIVER";
	public static final String SERVICEMSGKEY = "backup_key";
	public static final String BROADCASTVALUENAME = "backup_broadcast";
    
    /*
     * 网络模块相关的宏定义 
     */
    public final static int MSG_CONNECT_SERVER = 10;
    /**
     * @note 发送设备的搜索广播消息
     */
    public final static int MSG_REQUEST_DEVICE = 11;
    public final static int MSG_APK_DESTROY = 12;
    /**
     * @note 回复广播消息
     */
    public final static int MSG_REPLY_DEVICE = 13;
    /**
     * @note 通知回复的UIHandler去消息连接设备
     */
    public final static int MSG_INIT_SOCKET_DEVICE = 14;
    
    /**
     * Paired text markers for a discovery request and its response.
     */
    public static final String ID_REQUEST = "M660:Discovery";
    public static final String ID_REQUEST_RESPONSE = "M660:DiscResponse";
    
    /**
     * @note 从handler中取数据的宏定义
     */
    public final static String MSG_STRING_COMMAND_ID = "commandId";
    /**
     * Bundle keys written by Command.sendCmdMsgToSendThread; the send handler must read them back
     * with exactly these strings, since a mismatched key simply yields no value.
     */
    public final static String MSG_STRING_COMMAND_UID = "uid";
    public final static String MSG_STRING_COMMAND = "command";
    public final static String MSG_STRING_USERNAME = "username";
    public final static String MSG_STRING_INPUT = "inData";
    public final static String MSG_STRING_MIMETYPE = "mimeType";
    public final static String MSG_STRING_BROWSERTYPE = "browserType";
    
    
    /**
     * 
     * @file: Contents.java
     * @note: udp端口
     */
    public final static int UDP_CLIENTPORT = 8084; // 客户端口
    /**
     * Separate local and remote UDP ports, both different from the TCP command port.
     */
    public final static int UDP_SERVERPORT = 8082; // 服务端口
    
    /**
     * 
     * @file: Contents.java
     * @note: tcp连接端口
     */
    public static final int TCP_SERVERPORT = 9001; // TCP连接端口

    /**
     * 
     * @file: Contents.java
     * @note: 回复的内容
     */
    public static final String COMMEND_REDATA = "return_data";
    public static final String HOST_LIST = "host_list";
    /**
     * 
     * @file: Contents.java
     * @note: udp包的字节大小限制
     */
    public static int BUFFER_LENGTH = 1024;
    /**
     * 
     * @file: Contents.java
     * @note: 请求失败
     */
    public static final int REQUEST_FAILED = 8;

    /**
     * 
     * @file: Contents.java
     * @note: tcp连接
     */
    public static final String SERVER_IP = "192.168.3.253"; 
    /**
     * The thumbnail path mentioned in the comment is built from this port, not from
     * TCP_SERVERPORT.
     */
    public static final int WEB_SERVER_PORT = 80; // web服务器端口，缩略图地址为WEB_SERVER_PORT/.lighttpd/xx.jpg

    /**
     * 
     * @file: Contents.java
     * @note: 输入的媒体类型
     */
    public static final int COMMAND_INPUT_PHMIMETYPE = 1;
    /**
     * Media type codes passed as the mimetype argument of Command.sendCommand; -1 is kept for
     * types that match none of these.
     */
    public static final int COMMAND_INPUT_AUMIMETYPE = 2;
    public static final int COMMAND_INPUT_VIMIMETYPE = 3;
    public static final int COMMAND_INPUT_FLMIMETYPE = 4;
    public static final int COMMAND_INPUT_UNKOWNTYPE = -1;

    /**
     * 正常状态
     */
    public static final int CONNECT_OK            = 22;
    /**
     * 连接异常
     */
    public static final int CONNECT_EXCEPTION     = 21;
    /**
     * socket
     */
    public static final int SOCKET            = 23;
    public static final int REQUEST_SUCCESSED = 7;
    /**
     * Thumbnails are requested as 120 by 120 squares.
     */
    public static final int THNUMNAILWIDTH	= 120;
    public static final int THNUMNAILHIGHT = 	120;
    
    
    /**
     * Not final, so other code can replace the broadcast target at runtime.
     */
    public static String BROADCAST_ADDRESS = "255.255.255.255";
    
    /**
     * Command codes that Command.sendCmdMsgToSendThread places in Message.what; the numbering
     * skips 19, and the list continues without a break up to 26.
     */
    public final static int COMMAND_CHECKE_HARDDISK = 1; // 检查挂载
    public final static int COMMAND_GET_ALLUSER = 2; // 获取登陆过的所有用户
    public final static int COMMAND_REGISTER = 3; // 注册当前的操作用户
    public final static int COMMAND_LOGIN = 4; // 用户登录
    public final static int COMMAND_LOGOUT = 5; // 用户登出
    public final static int COMMAND_CREATE_FILE = 6; // 创建文件操作
    public final static int COMMAND_SET_CODE = 7;
    public final static int COMMAND_SET_PASSWORD = 8;
    public final static int COMMAND_CHANGE_USER = 9;
    public final static int COMMAND_PHOTO_DATES = 10; // 获取图片时间线
    public final static int COMMAND_AUDIO_DATES = 11; // 获取音频时间线
    public final static int COMMAND_VIDEO_DATES = 12; // 获取视频时间线
    public final static int COMMAND_PHOTO = 13; // 获取图片相关数据
    public final static int COMMAND_AUDIO = 14; // 获取音频相关数据
    public final static int COMMAND_VIDEO = 15; // 获取视频相关数据
    public final static int COMMAND_FILE = 16; // 获取文件相关数据
    public final static int COMMAND_BACKUP = 17; // 备份
    public final static int COMMAND_UPLOAD = 18; // 上传文件操作
    public final static int COMMAND_DOWNLOAD = 20; // 下载文件操作
    public final static int COMMAND_DELETE = 21; // 删除文件操作
	public static final int COMMAND_SET_SAMBA = 22;
	public static final int COMMAND_SET_DLNA = 23;
	public static final int COMMAND_HEART_BEAT = 24;
	public static final int COMMAND_DELETE_USER = 25;
	public static final int COMMAND_FORMATE_HARDDISK= 26;
	
	public static final int _MNT_LEN = 5;

    /* 注册，登录，文件状态等相关的报文字段定义-----------begin  */
    // 命令长度参数
    public static final int CMD_SEQ_LEN_BYTES = 4;
    /**
     * Field sizes in bytes: a 4-byte sequence field holds a full Java int such as commandseq, and
     * a 2-byte length field can hold at most 65535 when read as unsigned.
     */
    public static final int CMD_DATA_LEN_BYTES = 2;
    public static final int CMD_WORD_LEN_BYTES = 1;
    public static final int STATUS_CODE_LEN_BYTES = 2;
    public static final int CMD_RET_DATA_LEN_BYTES = 4;
    public static final int CMD_OTHER_BYTE_LEN = 6;
    public static final int CMD_DATA_MAX_LEN = 256;
    public static final int BYTE_LEN = 8;
    // 返回值
    public static final int CMD_EXCU_SUCCESS = 100;
    /**
     * Server result codes run from 100 to 112, then 120, then 122 to 125; values between them are
     * not defined here.
     */
    public static final int CMD_EXCU_FAILED = 101;
    public static final int CMD_PASSWD_NOT_SAME = 102;
    public static final int CMD_LOGIN_PASSWD_ERROR = 103;
    public static final int CMD_USERNAME_OR_PASSWD_INVAILD = 104;
    public static final int CMD_NOT_LOGIN = 105;
    public static final int CMD_USER_NO_REGISTER = 106;
    public static final int CMD_NEED_PASSWD = 107;
    public static final int CMD_FORMAT_ERROR = 108;
    public static final int CMD_LOGIN_NO_HARDDISK = 109;
    public static final int CMD_NEW_USER_USED = 110;
    public static final int CMD_AUTH_FAILED = 111;
    public static final int CMD_SQL_ERROR = 112;
    public static final int SERVER_PROCESS_ERROR = 120;
    public static final int HARDDISK_STATUS_FORMATTED = 122;
    public static final int HARDDISK_STATUS_UNFORMATT = 123;
    public static final int HARDDISK_STATUS_FORMATTING = 124; // 硬盘正在格式化
    public static final int HARDDISK_STATUS_OTHER = 125; // 硬盘处在其他状态
    /* 注册，登录，文件状态等相关的报文字段定义-----------end  */

    
    public static final int CANCELCOMMAND = 1000;
    /**
     * Set at 1000 and above so they cannot collide with the server's result codes in the 100
     * range.
     */
    public static final int OTHERERROR = 1001;
    /**
     * Casting to byte wraps values above 127: 0xFF is stored as -1 and 0xFE as -2, so comparisons
     * against bytes read from a stream must use these byte constants rather than int literals.
     */
    public static final byte CMD_PREFIX = (byte) 0xFF;
    public static final byte CMD_SUFFIX = (byte) 0xFE;
    
    /**
     * Flag values: 1 means delete the files and 0 means keep them.
     */
    public static final int COMMAND_DELETE_FILES= 1;
    public static final int COMMAND_NOT_DELETE_FILES= 0;
    // 删除文件
    public static final int DELETE_FILE_SUCCESS = 9;
    public static final int DELETE_FILE_Fail = 10;
    // 下载文件进度条信息
    public static final int DOWNLOAD_PROGRESSBAR_NUM_MSG=11;
    /**
     * 0 and 1 are outcomes, 2 marks a local file of the same name being refreshed, and -1 reports
     * failure.
     */
    public static final int DOWN_LOAD_NOSPACE = 0;
    public static final int DOWN_LOAD_SUCCESS = 1;
    public static final int DOWN_LOAD_LOCAL_REFRESH = 2; // 同名文件直接刷新
    public static final int DOWN_LOAD_FAIL = -1;
    
    /**
     * Browse granularity strings sent as the browsertype argument; the seven-argument sendCommand
     * sends an empty string instead.
     */
    public static String BROSWERTYPE_DAY = "1";
    public static String BROSWERTYPE_MONTH = "2";
    public static String BROSWERTYPE_YEAR = "3";
    
    /**
     * Parameter separators for nesting: "#" at the first level, square brackets for the second and
     * ":" for the third.
     */
    public static final String COMMAND_PARAMS_LEVEL_ONE= "#";
    public static final String COMMAND_PARAMS_LEVEL_TWO_S= "[";
    public static final String COMMAND_PARAMS_LEVEL_TWO_E= "]";

    public static final String COMMAND_PARAMS_LEVEL_THR= ":";
    public static final String UPLOAD_REQUEST_URL="/mnt/.lighttpd/accept.php";
    
    /**
     * 
     * @note: 相关的uri
     */
    public static class URI
    {
    	/**
    	 * Some entries are parsed from literal strings and others come from MediaStore constants;
    	 * AUDIO_THUMBNAIL_URI is stored as a String, not a Uri, so callers must parse it
    	 * themselves.
    	 */
    	public static final Uri IMAGE_URI = Uri.parse("content://media/external/images");
        public static final Uri LOCAL_AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        public static final Uri LOCAL_VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        public static final Uri LOCAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        public static final Uri LOCAL_FILE_URI = Uri.parse("content://media/external/file");
 

        public static final String AUDIO_THUMBNAIL_URI = "content://media/external/audio/albumart";
        public static final Uri TIME_ALBUM_URI_TT = Uri.parse("content://media/external/media_date_seq");
        public static final Uri TIME_ALBUM_URI = Uri.parse("content://media/external/images/media/time");
        public static final Uri VIDEO_THUMBNAIL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        public static final Uri IMAGE_THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        public static final Uri AUDIO_THUMBNAIL_URI_SYS= MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

    
    public static class CommunicationError{
    	/**
    	 * -1 for a command error and 0 for a timeout; 1 and 2 match the statuses
    	 * Command.sendCommand reports through onError, and 3 to 6 cover send and parse failures.
    	 */
    	public final static int COMM_CMD_ERROR = -1;
    	public final static int COMM_TIMEOUT = 0;
    	
    	public final static int COMM_NET_NO_CONNECT = 1;
    	public final static int COMM_SOCKET_NO_CONNECT = 2;
    	
    	public final static int COMM_SENDDATA_NULL = 3;
    	public final static int COMM_SENDDATA_ENCODE_ERROR = 4;
    	public final static int COMM_SENDDATA_WRITE_ERROR = 5;
    	public final static int COMM_DATAPARSE_ENCODE_ERROR = 6;
    }
    
    public static class MediaFileType
    {
        /**
         * Numbered 1 to 3 in the same order as the input media type codes for photo, audio and
         * video.
         */
        public static final int IMAGEFILE = 1;
        public static final int AUDIOFILE = 2;
        public static final int VIDEOFILE = 3;
    }
    /**
     * 
     * @note: 自动备份服务自身状态
     */
    public static class BackUpServiceState
    {
        /**
         * States of the automatic backup service, numbered from 0.
         */
        public static final int STATE_COUNTDOWN = 0;
        public static final int STATE_AUTO = 1;
        public static final int STATE_HANDER = 2;
        public static final int STATE_OTHER = 3;
    }
    /**
     * 
     * @note: 自动备份工作流
     */
    public static class BackUpCheckState
    {
    	/**
    	 * Negative values report the result of checking for files to upload; positive values are
    	 * the other steps of the backup check.
    	 */
    	public static final int NOFILESUPLOAD = -1;
    	public static final int HASFILEUPLOD = -2;
    	public static final int CAN_BACKUP = 1;
        public static final int NEED_LOGIN = 2;
        public static final int WIFI_OFF = 3;
        public static final int NEED_DISCOVER_DEVICE = 4;
        public static final int NO_HARDDISK = 5;
        public static final int AUTO_SWITCH_OFF = 6;
        public static final int CHECKFILESTOUPLOAD = 7;
        
    }
    
    /**
     * 
     * @note: 自动备份上传文件类型
     */
    public static class BackUpFileType
    {
        /**
         * 0 selects all types, 1 to 3 a single type, and 4 to 6 pairs of types.
         */
        public static final int ALLFIELS = 0;
        public static final int IMAGEFIELS = 1;
        public static final int AUDIOFIELS = 2;
        public static final int VIDEOFIELS = 3;
        public static final int IMAGEANDAUDIOFIELS = 4;
        public static final int IMAGEANDVIDEOFIELS = 5;
        public static final int AUDIOANDVIDEOFIELS = 6;
    }
    
    /**
     * 
     * @note: 备份上传流程
     */
    public static class BackUpUtilState
    {
        /**
         * Steps of a backup run, in order from 0 to 2.
         */
        public static final int INIT = 0;
        public static final int GETFILEDATAS =  1;
        public static final int UPLOADFILES =  2;
    }
    
    /**
     * 
     * @note: 设备控制/自动备份服务服务命令
     */
    public static class ServiceCommand
    {
        /**
         * Commands sent to the backup service, numbered from 0 for the default.
         */
        public static final int BACKUP_DEFAULT = 0;
        public static final int BACKUP_HANDER = 1;
        public static final int BACKUP_CANCEL = 2;
        public static final int BACKUP_AUTO_CHANGE = 3;
        public static final int BACKUP_AUTO_CLICK = 4;
    }
    
    /**
     * 
     * @note: 上传文件区域分类
     */
    public static class FileState
    {
    	/**
         * 未上传
         */
        public static final int UNUPLOAD = 0;
    	/**
         * 上传成功
         */
        public static final int UPLOADSUCCESS = 1;
        /**
         * 上传失败
         */
        public static final int UPLOADFAIL = 2;
        /**
         * 文件不存在
         */
        public static final int FILENOTEXIST = 3;
        /**
         * 没有上传的子文件夹
         */
        public static final int NOUPLOADDIR = 4;
        /**
         * socket异常
         */
        public static final int SOCKETEXCEPTION = 5;
        /**
         * Download outcomes continue the upload numbering at 6 and 7, so a single int can hold
         * either kind of state.
         */
        public static final int DOWNLOADSUCCESS = 6;
        public static final int DOWNLOADFAIL = 7;
    	
    }
}
