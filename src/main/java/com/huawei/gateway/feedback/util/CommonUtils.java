/*
 * Static helpers for a feedback feature that mostly log failures and return a default (null, "", 0
 * or false) instead of throwing. XML and JSON readers wrap parser lookups, and the many close
 * overloads shut any stream while tolerating null and logging under the caller's tag or LOG_TAG.
 * File helpers resolve URI paths, decode bitmaps, measure, delete and zip files. Diagnostics are
 * gathered by piping shell commands into a child shell that writes logcat, dumpsys and dmesg
 * output under the writable external storage root. getTime builds a 14-digit stamp whose layout
 * formatTime expects.
 */
package com.huawei.gateway.feedback.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.huawei.multiscreen.MultiScreenApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * 通用工具类
 */
public final class CommonUtils
{
    /**
     * Fallback tag used when a caller passes a null or empty tag, and for failures inside this
     * class's own file, zip and shell helpers.
     */
    private static final String LOG_TAG = "CommonUtils";

    /**
     * Private so the class, which holds only static members, cannot be instantiated.
     */
    private CommonUtils()
    {
    }

    /**
     * 准备DOM方式解析
     * 
     * @param TAG 调用者Tag
     * @return DocumentBuilder
     */

    public static DocumentBuilder prepareDomParseXml(String TAG)
    {
        // Stays null when factory configuration fails, so callers must null-check the returned
        // builder before parsing.
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = null;

        // A new factory is created on every call; nothing is cached between calls.
        factory = DocumentBuilderFactory.newInstance();
        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return builder;
    }

    /**
     * 获取节点值
     * 
     * @param node 节点
     * @param TAG 调用者Tag
     * @return String 返回字符串节点值，发生异常返回空""
     */

    public static String getNodeValue(Node node, String TAG)
    {
        // Only the DOMException path keeps this empty string; DOM defines nodeValue as null for
        // element and document nodes, so callers can still receive null.
        String val = "";

        try
        {
            // A null node is not guarded and its NullPointerException is not caught here.
            val = node.getNodeValue();
        }
        catch (DOMException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return val;
    }

    /**
     * 获取json信息
     * 
     * @param jsonObject JSONObject
     * @param name 名字
     * @param TAG 调用者Tag
     * @return String 返回字符串，发生异常返回空""
     */

    public static String getJsonString(JSONObject jsonObject, String name, String TAG)
    {
        // Returned when the key is missing or its value is JSON null, because org.json getString
        // throws JSONException in both cases.
        String str = "";
        try
        {
            // org.json coerces non-string values, so a number stored under the key comes back as
            // its text form.
            str = jsonObject.getString(name);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return str;
    }

    /**
     * 获取json信息
     * 
     * @param jsonObject JSONObject
     * @param name 名字
     * @param TAG 调用者Tag
     * @return int 返回int，发生异常返回0
     */

    public static int getJsonInt(JSONObject jsonObject, String name, String TAG)
    {
        // A missing or non-numeric value yields 0, which callers cannot tell apart from a stored
        // zero.
        int val = 0;
        try
        {
            // getInt also accepts a numeric string and truncates a double, so "12" and 12.7 both
            // give 12.
            val = jsonObject.getInt(name);
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return val;
    }

    /**
     * 打开文件
     * 
     * @param sourcePath 文件名
     * @return FileInputStream
     */
    public static FileInputStream open(String sourcePath)
    {
        // Null is returned when the file is missing or cannot be opened; otherwise the caller owns
        // the stream and must close it, for example with close(FileInputStream, tag).
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(sourcePath);

        }
        catch (FileNotFoundException e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }

        return fis;

    }

    /**
     * 关闭输入流
     * 
     * @param is InputStream
     * @param TAG 调用者Tag
     */
    public static void closeInputStream(InputStream is, String TAG)
    {
        try
        {

            // Null is accepted so callers can pass a stream that was never opened from a finally
            // block.
            if (is != null)
            {
                is.close();

            }

        }
        catch (IOException e)
        {
            // TextUtils.isEmpty covers both null and "", so either falls back to this class's tag.
            if (TextUtils.isEmpty(TAG))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * 关闭输出流
     * 
     * @param os
     * @param TAG 调用者Tag
     */
    public static void closeOutputStream(OutputStream os, String TAG)
    {
        try
        {
            // Same null-tolerant pattern as closeInputStream: nothing happens for null, and a
            // close failure is logged, not thrown.
            if (os != null)
            {
                os.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(TAG))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    
    /**
     * 关闭输出流
     * 
     * @param dos
     * @param TAG 调用者Tag
     */
    public static void closeDataOutputStream(DataOutputStream dos, String TAG)
    {
        try
        {
            // DataOutputStream.close also closes the wrapped stream, so closing the shell's stdin
            // here ends its input.
            if (dos != null)
            {
            	dos.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(TAG))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 关闭输入流
     * @param is is
     * @param tag tag
     */
    public static void close(InputStream is, String tag)
    {
        try
        {
            // Behaves the same as closeInputStream; a call with a FileInputStream or
            // DataInputStream argument resolves to the more specific overload instead.
            if (is != null)
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(tag))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(tag, e.getMessage());
            }
        }
    }
    
    /**
     * 关闭输入流
     * @param dis dis
     * @param tag tag
     */
    public static void close(DataInputStream dis, String tag)
    {
        try
        {
            // Closing the data stream also closes the stream it wraps.
            if (dis != null)
            {
            	dis.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(tag))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(tag, e.getMessage());
            }
        }
    }
    
    /**
     * 关闭输入流
     * @param fis fis
     * @param tag tag
     */
    public static void close(FileInputStream fis, String tag)
    {
        try
        {
            // This overload is the one chosen by getLoacalBitmap, getFileSize and the zip helper,
            // since FileInputStream is the most specific parameter type.
            if (fis != null)
            {
            	fis.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(tag))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(tag, e.getMessage());
            }
        }
    }
    
    /**
     * 关闭输出流
     * @param zos zos
     * @param tag tag
     */
    public static void close(ZipOutputStream zos, String tag)
    {
    	try
    	{
    		// Closing the zip stream writes the central directory and closes the underlying file
    		// stream, so an archive is complete only after this call succeeds.
    		if (zos != null)
    		{
    			zos.close();
    		}
    	}
    	catch (IOException e)
    	{
    		if (TextUtils.isEmpty(tag))
    		{
    			Log.e(LOG_TAG, e.getMessage());
    		}
    		else
    		{
    			Log.e(tag, e.getMessage());
    		}
    	}
    }
    
    
    
    /**
     * 
     * 关闭BufferedReader
     * @param reader BufferedReader
     * @param tag tag
     */
    public static void close(BufferedReader reader, String tag)
    {
        try
        {
            // Closing the reader also closes the stream beneath it.
            if (reader != null)
            {
            	reader.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(tag))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(tag, e.getMessage());
            }
        }
    }
    
    /**
     * 
     * 关闭InputStreamReader
     * @param reader InputStreamReader
     * @param tag tag
     */
    public static void close(InputStreamReader reader, String tag)
    {
        try
        {
            // Same pattern for InputStreamReader; a null reader is skipped.
            if (reader != null)
            {
            	reader.close();
            }
        }
        catch (IOException e)
        {
            if (TextUtils.isEmpty(tag))
            {
                Log.e(LOG_TAG, e.getMessage());
            }
            else
            {
                Log.e(tag, e.getMessage());
            }
        }
    }
    
    
    
    /**
     * 从Uri中获取文件路径。
     * 
     * @param contextWrapper ContextWrapper
     * @param uri Uri
     * @return String
     */
    public static String getPathFromUri(ContextWrapper contextWrapper, Uri uri)
    {
        // Stays null for a null URI, an empty query result or a failed query.
        String path = null;

        if (uri != null)
        {
            // Content URIs are resolved through the media store's DATA column; any other scheme,
            // such as file, just uses the URI's path component.
            if ("content".equals(uri.getScheme()))
            {
                ContentResolver cr = contextWrapper.getContentResolver();
                // Only the first row is read; projection, selection and sort order are otherwise
                // unset.
                Cursor cursor = cr.query(uri,
                        new String[]
                        {
                            MediaStore.Images.ImageColumns.DATA
                        }, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                    // The cursor is closed whether or not a row was found, but only when the query
                    // returned one.
                    cursor.close();
                }
            }
            else
            {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * 根据路径获取本地图片内容
     * 
     * @param sourcePath String
     * @return Bitmap
     */
    public static Bitmap getLoacalBitmap(String sourcePath)
    {
        // Null is returned both for a missing file and for data BitmapFactory cannot decode, since
        // decodeStream returns null in that case.
        Bitmap bitmap = null;

        FileInputStream fis = null;
        try
        {

            fis = new FileInputStream(sourcePath);

            bitmap = BitmapFactory.decodeStream(fis);
        }
        catch (FileNotFoundException e)
        {
            Log.e(LOG_TAG, e.getMessage());

        }
        finally
        {
            // Runs on success and failure; the close overload accepts the null left when opening
            // failed.
            close(fis, LOG_TAG);
        }

        return bitmap;
    }

    /**
     * 打印tag
     * 
     * @param feed Exception
     * @param tag Stting
     */
    public static void logException(Exception feed, String tag)
    {
        // Exceptions without a message are skipped, so nothing is logged for them.
        if (feed != null)
        {
            if (feed.getMessage() != null)
            {
                Log.e(tag, feed.getMessage());
            }
        }
    }

    /**
     * 获取外部存储路径
     * 
     * @return 外部存储路径
     */
    public static String getExternalStoragePath()
    {
        boolean canWrite = false;
        String sdpath = null;

        // Only a mounted card that the process can write to gives a path; read-only media, an
        // unmounted card or a write-denied root all give null, which the save methods treat as a
        // reason to stop.
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File SDCardFile = Environment.getExternalStorageDirectory();
            canWrite = SDCardFile.canWrite();
            if (canWrite)
            {
                sdpath = SDCardFile.getPath();
            }
            else
            {
                sdpath = null;
            }
        }
        else
        {
            sdpath = null;
        }
        return sdpath;
    }

    /**
     * 获取文件大小
     * 
     * @param sourcePath 文件路径
     * @return int int
     * @throws FileNotFoundException FileNotFoundException
     * @throws IOException IOException
     */
    public static int getFileSize(String sourcePath) throws FileNotFoundException, IOException
    {
        // Stays 0 if available() fails; a missing file instead throws FileNotFoundException out of
        // the constructor to the caller.
        int size = 0;

        FileInputStream fis = new FileInputStream(sourcePath);
        if (fis != null)
        {
            try
            {
                // For a freshly opened file stream, available() reports the bytes left to read,
                // which equals the file length, returned as an int.
                size = fis.available();
            }
            catch (IOException e)
            {
                logException(e, LOG_TAG);

            }
            finally
            {
                close(fis, LOG_TAG);
            }
        }
        return size;
    }

    /**
     * 文件删除
     * 
     * @param strFile 文件路径
     * @return boolean boolean
     */
    public static boolean deleteFile(String strFile)
    {

        // False for a directory, a missing path or a failed delete; only regular files are
        // removed.
        boolean bResult = false;

        File file = new File(strFile);

        if (file.isFile() && file.exists())
        {
            bResult = file.delete();
        }
        return bResult;
    }

    /**
     * Intermediate and result file names used inside the log directory built by the save methods.
     */
    public static final String DMESG_FILE = "dmesg.txt";

    public static final String DUMPSYS_FILE = "dumpsys.txt";

    public static final String REPORT_FILE = "report.txt";

    public static final String LOGCAT_FILE = "logcat.txt";

    public static final String LOGCAT_ZIP_FILE = "logcat.zip";

    public static final String REPORT_ZIP_FILE = "report.zip";

    public static final String LOGCAT_IMG_ZIP_FILE = "screenshots.zip";

    /**
     * The output path is appended directly after "> "; -d dumps the current log and exits, and -v
     * time prefixes each line with a timestamp.
     */
    public static final String LOGCAT_COMMAND = "logcat -d -v time > ";

    /**
     * MessageFormat fills {0} with the storage root and {1} with the relative path, which must
     * start with a slash, so "/sdcard" and "/fb" give "dmesg > /sdcard/fb/dmesg.txt".
     */
    public static final String DMESG_COMMAND = "dmesg > {0}{1}/" + DMESG_FILE;

    public static final String DUMPSYS_COMMAND = "dumpsys > {0}{1}/" + DUMPSYS_FILE;

    /**
     * Concatenates dumpsys.txt then dmesg.txt into report.txt in the same directory, using the
     * same {0}{1} placeholders.
     */
    public static final String BUG_REPORT_COMMAND = "cat {0}{1}/"
            + DUMPSYS_FILE + " {0}{1}/" + DMESG_FILE + " > {0}{1}/" + REPORT_FILE;

    /**
     * These run after the cat command and remove the two intermediate files, leaving only
     * report.txt.
     */
    public static final String DELETE_DUMPSYS_COMMAND = "rm {0}{1}/" + DUMPSYS_FILE;

    public static final String DELETE_DMESG_COMMAND = "rm {0}{1}/" + DMESG_FILE;

    /**
     * 保存Logcat打印信息
     * 
     * @param path 路径
     */
    public static void saveLogcat(String path)
    {
        DataOutputStream dos = null;

        String logDir;
        String pathname;

        String[] commands = null;

        // The path argument is appended to this root as is, so it should begin with "/" to form a
        // valid directory.
        logDir = getExternalStoragePath();

        if (null != logDir)
        {
            File file = new File(logDir + path);
            // The directory is created on demand; if mkdirs fails the method returns silently and
            // no command runs.
            if (!file.exists())
            {
                if (!file.mkdirs())
                {     
                    return;
                }
            }

            // For root "/sdcard" and path "/fb" this gives "/sdcard/fb/logcat.txt", and the
            // command becomes "logcat -d -v time > /sdcard/fb/logcat.txt".
            pathname = logDir + path + "/" + LOGCAT_FILE;

            commands = new String[]
            {
                LOGCAT_COMMAND + pathname
            };
        }
        else
        {
            return;
        }

        try
        {
            // Starts a shell that reads commands from stdin; each command is written as its own
            // newline-terminated line.
            Process process = Runtime.getRuntime().exec("/system/bin/sh -");
            dos = new DataOutputStream(process.getOutputStream());
            for (String tmpCmd : commands)
            {
                dos.writeBytes(tmpCmd + "\n");
            }
            // The method neither waits for the process nor reads its output, so the log file may
            // still be in progress when this returns.
            dos.flush();
        }
        catch (IOException e)
        {
            logException(e, LOG_TAG);
        }
        finally
        {
            // Closing stdin gives the shell end of input, so it exits after running the written
            // commands.
            closeDataOutputStream(dos, LOG_TAG);
        }
    }
    
    /**
     * 保存report信息
     * 
     * @param path 路径
     */
    public static void saveProblemReport(String path)
    {
        DataOutputStream dos = null;
        
        String logDir;
        
        String[] commands = null;
        
        logDir = getExternalStoragePath();
        
        if (null != logDir)
        {
            File file = new File(logDir + path);
            if (!file.exists())
            {
                if (!file.mkdirs())
                {     
                    return;
                }
            }

            // Order matters: both dumps must exist before cat merges them, and the rm commands
            // must come last or report.txt would be missing its parts.
            commands = new String[]
            {
                MessageFormat.format(DUMPSYS_COMMAND, logDir, path),
                MessageFormat.format(DMESG_COMMAND, logDir, path),
                MessageFormat.format(BUG_REPORT_COMMAND, logDir, path),
                MessageFormat.format(DELETE_DUMPSYS_COMMAND, logDir, path),
                MessageFormat.format(DELETE_DMESG_COMMAND, logDir, path)
            };
        }
        else
        {
            return;
        }
        
        try
        {
            // All five commands go to one shell and run in the order written.
            Process process = Runtime.getRuntime().exec("/system/bin/sh -");
            dos = new DataOutputStream(process.getOutputStream());
            for (String tmpCmd : commands)
            {
                dos.writeBytes(tmpCmd + "\n");
            }
            dos.flush();
        }
        catch (IOException e)
        {
            logException(e, LOG_TAG);
        }
        finally
        {
            closeDataOutputStream(dos, LOG_TAG);
        }
    }
    
    /**
     * 获取当前时间
     * 
     * @return 当前时间
     */
    
    public static String getTime()
    {
        // Time.month is zero-based, hence the +1 below, so the first month prints as "01".
        Time t = new Time();

        t.setToNow();

        // Each field is zero-padded, giving a 14-digit stamp of four-digit year, then month, day,
        // hour, minute and second, two digits each.
        String tim = String.format("%04d%02d%02d%02d%02d%02d",
        		t.year, (t.month + 1), t.monthDay, t.hour, t.minute, t.second);
        return tim;
    }

    /**
     * 时间格式化
     * 
     * @param time 时间
     * @return 格式化后的时间
     */
    
    public static String formatTime(String time)
    {
        String formatentTime;

        // Expects at least 12 characters in the getTime layout and drops the seconds, giving
        // "YYYY-MM-DD HH:mm"; a shorter string throws StringIndexOutOfBoundsException, which is
        // not caught.
        formatentTime = MessageFormat.format("{0}-{1}-{2} {3}:{4}", time.substring(0, 4), time.substring(4, 6), time.substring(6, 8), time.substring(8, 10), time.substring(10, 12));

        return formatentTime;
    }

    /**
     * 压缩文件
     * 
     * @param srcFile 源文件
     * @param dstFile 目标文件
     */

    public static void zipFile(String srcFile, String dstFile)
    {
        FileOutputStream fos = null;
        try
        {
            File fsrc = new File(srcFile);
          
            // A missing or unwritable destination ends in the catch below with no archive written.
            fos = new FileOutputStream(dstFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
      
            zipFile(fsrc, "", zos);
            // Closing the zip stream also closes fos, and the second close in the finally block
            // has no further effect on a file stream.
            close(zos, LOG_TAG);
        } 
        catch (FileNotFoundException e)
        {
            logException(e, LOG_TAG);
        }
        finally
        {
            closeOutputStream(fos, LOG_TAG);
        }
       
    }

    /**
     * 压缩多个文件
     * 
     * @param srcFiles 源文件集合
     * @param dstFile 目标文件
     */
    public static void zipFile(List<String> srcFiles, String dstFile)
    {
        FileOutputStream fos = null;
        try
        {
            // On failure nothing is created and the method returns before any source is read.
            fos = new FileOutputStream(dstFile);
        }
        catch (FileNotFoundException e)
        {
            logException(e, LOG_TAG);
            return;
        }

        ZipOutputStream zos = new ZipOutputStream(fos);
        for (String src : srcFiles)
        {
            // Every source is added at the archive root, so two sources with the same name
            // collide; ZipOutputStream rejects the duplicate entry and the inner catch logs it and
            // skips that file.
            zipFile(new File(src), "", zos);
        }
       
        close(zos, LOG_TAG);
        closeOutputStream(fos, LOG_TAG);
    }
    
    /**
     * 压缩文件
     * 
     * @param fsrc 源文件
     * @param parent parent
     * @param zos zos
     */
    public static void zipFile(File fsrc, String parent, ZipOutputStream zos)
    {
        // Directories add no entry of their own; only files produce entries, so an empty directory
        // leaves nothing in the archive.
        if (fsrc.isDirectory())
        {
            File[] files = fsrc.listFiles();
            // listFiles returns null on an I/O error, and such a directory is skipped silently.
            if (files == null)
            {
                return;
            }
            // Builds the prefix for children; zipping directory "logs" holding "a.txt" from parent
            // "" gives entry "logs/a.txt".
            String dir = parent + fsrc.getName() + File.separator;
            for (File file : files)
            {
                zipFile(file, dir, zos);
            }
        }
        else
        {
            FileInputStream fis = null;
            try
            {
                // An unreadable file is logged and skipped, and the remaining files are still
                // added.
                fis = new FileInputStream(fsrc);
            }
            catch (FileNotFoundException e)
            {
                 
                logException(e, LOG_TAG);
            
                return;
            }
            byte[] buffer = new byte[1024];
            ZipEntry zipEntry = new ZipEntry(parent + fsrc.getName());
            try
            {
                zos.putNextEntry(zipEntry);
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((length = fis.read(buffer)) > 0)
                {
                    zos.write(buffer, 0, length);
                }
                // Each entry must be closed before the next putNextEntry; on an I/O error the
                // entry is left open and the error is only logged.
                zos.closeEntry();
            }
            catch (IOException e)
            {
              
                logException(e, LOG_TAG);
               
            }
            finally
            {
                close(fis, LOG_TAG);
            }
        }

       
    }  
    
    /**
     * 获取设备IMEI号
     * 
     * @return IMEI号
     */
    
    public static String getIMEI()
    {
    	String deviceID = "";

        // Relies on the application singleton being initialised; a null service or a failing
        // telephony call is not caught here.
        TelephonyManager tlm = (TelephonyManager) MultiScreenApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The result may be null, in which case null is logged and returned rather than "".
        deviceID = tlm.getDeviceId();

        Log.d("CommonUtils", "deviceID=" + deviceID);
        return deviceID;
    }
    
    /**
     * 获取app版本号
     * 
     * @return app版本号
     */
    
    public static String getAppVersion()
    {
    	String strVersionName = "";
        try
        {

            PackageManager manager = MultiScreenApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MultiScreenApplication.getInstance().getPackageName(), 0);
            strVersionName = info.versionName;
            // A null or empty versionName is normalised to "".
            if (strVersionName == null || strVersionName.length() <= 0)
            {
                return "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("CommonUtils", e.toString());
        }
        return strVersionName;
    }
    
    
    
  
}
