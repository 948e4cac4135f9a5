/*
 * Classifies local files as directory, audio, video, photo or other by name, extension and path.
 * Listing, counting, naming, size-formatting and deletion helpers are built on that
 * classification. getFileStyle is the core: it accepts visible directories outside a few excluded
 * paths, drops album-art and "._" files through isNoMediaFile, then matches extension regexes.
 * getSubFiles returns a directory's recognized entries and deletes zero-length ones as a side
 * effect. deleteDirectorys and getFileNumberOfDirRecursion walk through getSubFiles, so they also
 * delete such files.
 */
package com.huawei.android.ttshare.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /*
     * 文件类型：目录
     */
    public static final int DIRECTORY = 0;

    /*
     * 文件类型：音频
     */
    public static final int AUDIO_FILE = 1;

    /*
     * 文件类型：视频
     */
    public static final int VOIEO_FILE = 2;

    /*
     * 文件类型：图片
     */
    public static final int PHOTO_FILE = 3;

    /*
     * 其他文件类型
     */
    public static final int OTHER_FILE = -1;

    public static final int FILE_PATH_SHOWTIME = 2000;

    /**
     * These are the strings getFileType returns for accepted directories and for unrecognized
     * files.
     */
    public static final String S_DIRECTORY = "directory";
    public static final String S_OTHER_FILE = "other";

    /**
     * Shared by every getTimeFromLong call; each call overwrites its time.
     */
    private static Date mDate = new Date();

    public static int getFileStyle(File file) {
        if (file == null) {
            return OTHER_FILE;
        }
        
        int fileType = OTHER_FILE;
        
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        
        // Excluded are names starting with "." plus LOST.DIR and lost+found, and any absolute path
        // containing "sdcard/Android", "/tmp" or "/temp". The "/temp" test also matches
        // "/temporary". An excluded directory falls through to the name checks below, so ".thumbs"
        // ends as OTHER_FILE.
        if (file.isDirectory() && !fileName.startsWith(".") && !fileName.equals("LOST.DIR") && !filePath.contains("sdcard/Android") && !filePath.contains("/tmp") && !filePath.contains("/temp") && !fileName.equals("lost+found")) {// 文件夹不显示隐藏的
            return DIRECTORY;
        }

        if (isNoMediaFile(filePath)) {
            return fileType;
        }

        // (?i) makes only the extension case-insensitive, and a dot must come before it.
        // "IMG_01.JPG" is PHOTO_FILE, while a file named just "jpg" is OTHER_FILE.
        if (fileName.matches("^.*?\\.(?i)(jpg|png|gif|bmp|jpeg|tif|tiff|ico|jpe|pcd|pnm|ppm|qti|qtf|qtif)(?-i)$")) {
            fileType = PHOTO_FILE;
        } else if (fileName.matches("^.*?\\.(?i)(mp3|wma|amr|ogg|aac|m4a|wav|mid|ra|ape|flac|mka|ram|ac3|aif|aiff|at3p|au|snd|dts|rmi|mp1|mp2|pcm|lpcm|l16)(?-i)$")) {
            fileType = AUDIO_FILE;
        } else if (fileName.matches("^.*?\\.(?i)(mp4|3gp|3g2|wmv|ts|mkv|rm|asf|avi|rmvb|flv|mov|ogm|avc|dv|divx|mjpg|mjpeg|mpeg|mpg|mpe|mp2p|vob|mp2t|m1v|m2v|mpg2|mpeg2|m4v|m4p|mp4ps|hdmov|qt|bin|iso|trp|tp|mts|m2ts|f4v|dat|m2p|m2t)(?-i)$")) {
            fileType = VOIEO_FILE;
        }
        return fileType;
    }

    public static boolean isFileStytle(File file, String filetype) {
        boolean ret = false;
        // filetype goes into the pattern unescaped, so an alternation such as "mp3|wav" matches
        // either extension. Any regex metacharacter in it changes the pattern.
        String regex = "^.*?\\.(?i)(" + filetype + ")(?-i)$";
        String fileName = file.getName();
        if (fileName.matches(regex)) {
            ret = true;
        }
        return ret;
    }

    /**
     * 判断路径是否为支持的媒体文件
     */
    public static boolean isFilePathValid(String filePath) {
        // Accepts a narrower extension set than getFileStyle: "clip.avi" is video there but
        // rejected here. The path is not checked for existence.
        boolean ret = false;

        if (filePath == null || filePath.equals("")) {
            return ret;
        }

        File file = new File(filePath);

        if (isNoMediaFile(filePath)) {
            return ret;
        }

        if (file.getName().matches("^.*?\\.(?i)(jpg|png|gif|bmp|jpeg)(?-i)$")) {
            ret = true;
        } else if (file.getName().matches("^.*?\\.(?i)(mp3|wma|amr|ogg|aac|m4a)(?-i)$")) {
            ret = true;
        } else if (file.getName().matches("^.*?\\.(?i)(mp4|3gp|3g2|wmv|ts|mkv)(?-i)$")) {
            ret = true;
        }

        return ret;
    }

    /**
     * 路径不匹配时，文件夹返回错误
     */
    public static boolean isDirPahtValid(String filePath) {
        // Tests only the name and path text, using the same exclusions as getFileStyle's directory
        // rule. It does not check that the path exists or is a directory.
        boolean ret = false;

        if (filePath == null || filePath.equals("")) {
            return ret;
        }

        File file = new File(filePath);

        if (file.getName().startsWith(".") || file.getName().equals("LOST.DIR") || file.getAbsolutePath().contains("sdcard/Android")
                || file.getAbsolutePath().contains("/tmp") || file.getAbsolutePath().contains("/temp") || file.getName().equals("lost+found")) {
            DebugLog.i(TAG, "isDirPahtValid()屏蔽文件夹:" + file.getName());
            return ret;
        }

        ret = true;
        return ret;
    }

    /**
     * Strips only the last extension: "a.b.mp3" gives "a.b". A name without a dot, or one like
     * ".nomedia" whose only dot comes first, builds an empty base and falls back to the full name.
     */
    public static String getMediaFileName(File file) {

        if (file == null) {
            return "";
        }
        String fileName = "";
        if (file != null) {
            if (file.isDirectory()) {
                fileName = file.getName();
            } else {
                String[] nameArray = file.getName().split("\\.");
                if (nameArray.length >= 2) {
                    for (int i = 0; i < (nameArray.length - 1); i++) {
                        if (i != 0) {
                            fileName = fileName + "." + nameArray[i];
                        } else {
                            fileName = nameArray[0];
                        }
                    }
                }
                if (fileName.length() == 0) {
                    fileName = file.getName();
                }
            }
        }
        return fileName;
    }

    public static ArrayList<File> getSubFiles(File parent) {
        // Keeps only entries that getFileStyle recognizes, in listFiles order.
        ArrayList<File> subFileList = new ArrayList<File>();

        File[] fileArray;
        if (null != parent && parent != null && parent.isDirectory() && parent.canRead()) {
            fileArray = parent.listFiles();
            for (File file : fileArray) {
                if (getFileStyle(file) != OTHER_FILE) {
                    // A recognized entry of length 0 is deleted from disk and left out of the
                    // result, whether or not the delete succeeds.
                    if (file.length() == 0) {
                        if (file.delete()) {
                            DebugLog.i(TAG, "DELETE 0KB FILE SUCCESS !!!");
                        } else {
                            DebugLog.i(TAG, "DELETE 0KB FILE FAILD !!!");
                        }
                        continue;
                    }
                    subFileList.add(file);
                }

            }
        }

        return subFileList;
    }

    /**
     * Counts only non-directory files actually deleted, including those in nested folders. The
     * folder itself is deleted last and not counted. File.delete removes a directory only when it
     * is empty, so a folder still holding unrecognized files stays.
     */
    public static int deleteDirectorys(File file) {
        int deleteNumbers = 0;
        if (null != file) {
            if (file.isDirectory() && file.canRead() && file.canWrite()) {
                ArrayList<File> fileArray = getSubFiles(file);
                int fileType = OTHER_FILE;
                for (File aFile : fileArray) {
                    fileType = getFileStyle(aFile);
                    if (fileType == -1) {
                        continue;
                    }

                    if (fileType == DIRECTORY) {
                        deleteNumbers += deleteDirectorys(aFile);
                        continue;
                    }

                    if (aFile.canWrite() && aFile.delete()) {
                        deleteNumbers++;
                    }
                }
                file.delete();
            }
        }
        return deleteNumbers;
    }

    public static int getFileNumberOfDir(File file) {
        // Counts recognized direct children only. It does not recurse and does not delete
        // zero-length files.
        int ret = 0;
        if (file == null) {
            ret = 0;
        } else if (null != file && file.isDirectory() && file.canRead()) {
            File[] fileArray = file.listFiles();
            for (File aFile : fileArray) {
                if (getFileStyle(aFile) != -1) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Each recognized subfolder counts once itself plus its own recursive count. For example, a
     * folder holding sub/ with two photos, plus one song, gives 2 + 1 + 1 = 4. Zero-length files
     * met on the way are deleted.
     */
    public static int getFileNumberOfDirRecursion(File file) {
        int ret = 0;

        if (file == null) {
            ret = 0;
        } else if (null != file && file.isDirectory() && file.canRead()) {
            int fileStyle;
            ArrayList<File> fileArray = getSubFiles(file);
            for (File aFile : fileArray) {
                fileStyle = getFileStyle(aFile);
                if (fileStyle == FileUtil.DIRECTORY) {
                    ret += getFileNumberOfDirRecursion(aFile);
                }

                if (fileStyle != FileUtil.OTHER_FILE) {
                    ret++;
                }
            }
        }
        return ret;
    }

    public static String getFileType(File file) {
        if (file == null) {
            return "";
        }
        String mediaFileType = "";
        int fileType = getFileStyle(file);
        if (file != null) {
            // Only a directory classified as DIRECTORY maps to "directory". An excluded directory
            // is typed by its name, as a file would be.
            if (file.isDirectory() && fileType == FileUtil.DIRECTORY) {
                mediaFileType = FileUtil.S_DIRECTORY;
            } else {
                switch (fileType) {
                case FileUtil.AUDIO_FILE:
                    mediaFileType = "audio";
                    break;
                case FileUtil.VOIEO_FILE:
                    mediaFileType = "video";
                    break;
                case FileUtil.PHOTO_FILE:
                    mediaFileType = "image";
                    break;
                default:
                    mediaFileType = FileUtil.S_OTHER_FILE;
                    break;
                }
            }
        }
        return mediaFileType;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeFromLong(long time) {
        // Formats as year/month/day hour:minute:second on a 24-hour clock in the device's default
        // time zone. A new formatter is created on every call.
        mDate.setTime(time);
        SimpleDateFormat dateFormat = null;

        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(mDate);
    }

    /**
     * The thresholds are strict, so exactly 1024 prints "1024byte" and 1048576 prints "1024KB".
     * Other values show up to two decimals with trailing zeros dropped; for example, 1536 gives
     * "1.5KB".
     */
    public static String getFileSize(long fileSize) {
        DecimalFormat mDecimalFormat = new DecimalFormat("########.##");
        if (fileSize > 1024 * 1024 * 1024) {
            return mDecimalFormat.format(fileSize / 1024.0 / 1024 / 1024) + "GB";
        } else if (fileSize > 1024 * 1024) {
            return mDecimalFormat.format(fileSize / 1024.0 / 1024) + "MB";
        } else if (fileSize > 1024) {
            return mDecimalFormat.format(fileSize / 1024.0) + "KB";
        }
        return fileSize + "byte";
    }

    /**
     * Returns true for files to hide from media lists: names beginning "._", and .jpg album art
     * named "AlbumArt_{…", "AlbumArt.…", AlbumArtSmall.jpg (17 characters) or Folder.jpg (10
     * characters). Matching is case-insensitive except for the "._" test. Directories and all
     * other files give false.
     */
    private static boolean isNoMediaFile(String path) {
        boolean isNoMediaFile = true;
        
        File file = new File(path);
        if (file.isDirectory()) {
            isNoMediaFile = false;
        } else {
            // special case file: "._" prefix
            int lastSlash = path.lastIndexOf('/');
            // Needs at least two characters after the last slash. A path with no "/" skips these
            // checks and counts as media.
            if (lastSlash >= 0 && lastSlash + 2 < path.length()) {
                // ignore ._* files
                if (path.regionMatches(lastSlash + 1, "._", 0, 2)) {
                    return isNoMediaFile;
                }

                // ignore album art files with ".jpg" extension
                if (path.regionMatches(true, path.length() - 4, ".jpg", 0, 4)) {
                    if (path.regionMatches(true, lastSlash + 1, "AlbumArt_{", 0, 10) || path.regionMatches(true, lastSlash + 1, "AlbumArt.", 0, 9)) {
                        return isNoMediaFile;
                    }

                    int length = path.length() - lastSlash - 1;
                    if ((length == 17 && path.regionMatches(true, lastSlash + 1, "AlbumArtSmall", 0, 13)) || (length == 10 && path.regionMatches(true, lastSlash + 1, "Folder", 0, 6))) {
                        return isNoMediaFile;
                    }
                }
            }
            
            isNoMediaFile = false;
        }
        
        return isNoMediaFile;
    }

    public static List<String> getSubFolder(String folderPath, boolean searchChild, boolean searchHidden) {
        List<String> folderList = new ArrayList<String>();

        File folder = new File(folderPath);
        // listFiles runs before the directory check; a null listing yields an empty list.
        File[] subFiles = folder.listFiles();
        if (folder.isDirectory() && subFiles != null) {
            for (File file : subFiles) {
                // Results are depth-first, with each folder listed before its children. When
                // searchHidden is false, a hidden folder's whole subtree is skipped.
                if (file.isDirectory() && (searchHidden || !file.isHidden())) {
                    folderList.add(file.getAbsolutePath());
                    if (searchChild) {
                        folderList.addAll(getSubFolder(file.getAbsolutePath(), searchChild, searchHidden));
                    }
                }
            }
        }

        return folderList;
    }

    // 删除文件
    public static final void deleteFile(String path, boolean isThumb) {

        if (path == null) {
            return;
        }

        Log.d("FileUtil", "deleteFile ");
        File file = new File(path);

        if (file != null) {
            if (file.exists()) {
                if (file.isFile()) {
                    Log.d("FileUtil", "deleteFile name ==" + file.getName());
                    // When isThumb is false, only files whose names start with "big" are deleted.
                    // When it is true, every file is deleted.
                    if (!isThumb) {
                        if (file.getName().startsWith("big")) {
                            boolean fd = file.delete();
                            Log.d("FileUtil", "deleteFile sN ==" + fd);
                        }
                    } else {
                        boolean fd = file.delete();
                        Log.d("FileUtil", "deleteFile sN ==" + fd);
                    }
                    return;
                }
                if (file.isDirectory()) {
                    // Children are removed first because File.delete removes only an empty
                    // directory. When isThumb is false, a folder that still holds other files
                    // survives.
                    String[] files = file.list();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            Log.d("FileUtil", "deleteFile " + path + "/" + files[i]);
                            deleteFile(path + "/" + files[i], isThumb);
                        }
                    }
                    boolean dirdelete = file.delete();
                    Log.d("FileUtil", "deletedri " + dirdelete);

                }
            }
        }
    }
}
