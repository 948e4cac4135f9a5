package com.huawei.android.ttshare.magicbox.transferrecord.base.service.data;

import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.NotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件操作工具类
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    public static boolean deleteFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * 把数据追加到文件末尾
     * 
     * @return 写入的长度，出错时为-1
     */
    public static int writeFile(RandomAccessFile file, byte[] data) {
        try {
            file.seek(file.length());
            file.write(data);
            return data.length;
        } catch (IOException e) {
            Log.d(TAG, "writeFile " + e.getMessage());
            return -1;
        }
    }

    public static long getLocalFileSize(String path) {
        if (StringUtil.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /**
     * 检查保存目录所在的存储空间是否够用
     * 
     * @return 保存目录
     */
    public static String selectFileSavaPath(long size, String dir) throws NotEnouchSpaceException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (folder.getUsableSpace() < size) {
            throw new NotEnouchSpaceException("need " + size + " bytes in " + dir);
        }
        return dir;
    }

    /**
     * 在目录下创建下载文件（已存在则直接使用）
     */
    public static File createDownloadFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 创建空文件
     */
    public static File createFile(String path) throws SDNotEnouchSpaceException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            if (parent != null && parent.getUsableSpace() <= 0) {
                throw new SDNotEnouchSpaceException(e.getMessage());
            }
            Log.d(TAG, "createFile " + e.getMessage());
        }
        return file;
    }
}
