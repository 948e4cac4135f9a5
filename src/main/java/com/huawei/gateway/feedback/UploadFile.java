/*
 * Builds the body of a multipart/form-data request on a caller's DataOutputStream, one part per
 * call: plain text fields, a single image file, a zipped log file and a zip of several
 * screenshots. Each add method writes a delimiter line, the part headers, the content and a
 * trailing CRLF, so parts can be added one after another, and addEndField must come last to close
 * the body. Each method returns 0 when it wrote its part or skipped it, and 1010 when an I/O error
 * stopped it partway. The zip-based methods build a temporary archive on external storage and
 * delete it once it has been copied.
 */
package com.huawei.gateway.feedback;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.gateway.feedback.util.CommonUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class UploadFile {
    public static final String BOUNDARY = "---------------------------40612316912668";
    private static final String LINE_SEPARATOR = "\r\n";
    private static final String LOG_TAG = "UploadFile";
    private static final String TWO_HYPHENS = "--";

    /**
     * Writes a file part named screenshot, where field is the path that is opened and is also
     * echoed as the filename. imgName supplies the Content-Type value, which falls back to
     * image/jpeg when it is empty. A null path, or a file that cannot be opened, returns 0 with
     * nothing written.
     */
    public static int addImageContent(String field, String imgName, DataOutputStream outStream) {
        byte[] buffer = new byte[1024];
        int result = 0;
        if (field == null) {
            return 0;
        }
        FileInputStream imgFileIs = CommonUtils.open(field);
        if (imgFileIs == null) {
            return 0;
        }
        try {
            StringBuilder imgInfoBuilder = new StringBuilder();
            imgInfoBuilder.append("-----------------------------40612316912668").append(LINE_SEPARATOR).append("Content-Disposition: form-data; name=\"").append("screenshot").append("\"; filename=\"").append(field).append("\"").append(LINE_SEPARATOR).append("Content-Type: ");
            if (TextUtils.isEmpty(imgName)) {
                imgInfoBuilder.append("image/jpeg");
            } else {
                imgInfoBuilder.append(imgName);
            }
            imgInfoBuilder.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
            outStream.write(imgInfoBuilder.toString().getBytes("utf-8"));
            // Copies the file in 1024-byte chunks until read returns -1, so a 2500-byte image is
            // written as 1024, 1024 and 452 bytes.
            while (true) {
                int len = imgFileIs.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            // The CRLF ends the part body so that the next delimiter starts on its own line.
            outStream.write(LINE_SEPARATOR.getBytes("utf-8"));
        } catch (IOException e) {
            result = 1010;
        } finally {
            // The input stream is closed whether or not the copy succeeded.
            CommonUtils.close(imgFileIs, LOG_TAG);
        }
        return result;
    }

    /**
     * Writes a text part only when both name and value are non-empty; otherwise it returns 0 and
     * writes nothing.
     */
    public static int addFormField(String name, String value, DataOutputStream outStream) {
        int result = 0;
        if (!(TextUtils.isEmpty(value) || TextUtils.isEmpty(name))) {
            StringBuilder formStrBuilder = new StringBuilder();
            formStrBuilder.append("-----------------------------40612316912668").append(LINE_SEPARATOR).append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_SEPARATOR).append(LINE_SEPARATOR).append(value).append(LINE_SEPARATOR);
            try {
                outStream.write(formStrBuilder.toString().getBytes("utf-8"));
            } catch (IOException e) {
                result = 1010;
            }
        }
        return result;
    }

    /**
     * Zips the file at path into logcat.zip under RuMate/Zips on external storage and streams that
     * archive as a part named log. A null path, an empty existing log, or an archive that cannot
     * be opened or is empty all return 0 without writing anything.
     */
    public static int addLogField(DataOutputStream outStream, String path) {
        int result = 0;
        if (path == null) {
            return 0;
        }
        byte[] buffer = new byte[1024];
        File file = new File(path);
        // An existing but empty log file is not uploaded
        if (file.exists() && !file.isDirectory()) {
            FileInputStream is = CommonUtils.open(path);
            if (is == null) {
                return 0;
            }
            try {
                if (is.available() <= 0) {
                    return 0;
                }
            } catch (IOException e2) {
                CommonUtils.logException(e2, LOG_TAG);
                return 0;
            } finally {
                // This finally closes the probe stream on every exit, including the early returns;
                // the archive is read later through a separate stream.
                CommonUtils.close(is, LOG_TAG);
            }
        }
        String zipDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/RuMate/Zips").toString();
        File zipDirFile = new File(zipDir);
        if (!zipDirFile.exists()) {
            zipDirFile.mkdir();
        }
        String zipName = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/RuMate/Zips/").append("logcat.zip").toString();
        File zipFile = new File(zipName);
        // Any archive left from an earlier call is deleted first, so zipping starts from a fresh
        // file.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        CommonUtils.zipFile(path, zipName);
        FileInputStream zipIs = CommonUtils.open(zipName);
        if (zipIs == null) {
            CommonUtils.deleteFile(zipName);
            return 0;
        }
        try {
            // An archive that opens but reports no available bytes is treated as nothing to send
            // and is removed.
            if (zipIs.available() <= 0) {
                CommonUtils.close(zipIs, LOG_TAG);
                CommonUtils.deleteFile(zipName);
                return 0;
            }
        } catch (IOException e2) {
            CommonUtils.logException(e2, LOG_TAG);
            CommonUtils.close(zipIs, LOG_TAG);
            CommonUtils.deleteFile(zipName);
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("-----------------------------40612316912668").append(LINE_SEPARATOR).append("Content-Disposition: form-data; name=\"").append("log").append("\"; filename=\"").append(zipName).append("\"").append(LINE_SEPARATOR).append("Content-Type: ").append("application/zip").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        try {
            outStream.write(builder.toString().getBytes("utf-8"));
            while (true) {
                int len = zipIs.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            outStream.write(LINE_SEPARATOR.getBytes("utf-8"));
            result = 0;
        } catch (IOException e) {
            e.printStackTrace();
            result = 1010;
        } finally {
            // Closing and deleting here remove the temporary archive after a successful copy and
            // after a failed one.
            CommonUtils.close(zipIs, LOG_TAG);
            CommonUtils.deleteFile(zipName);
        }
        return result;
    }

    /**
     * Follows the same flow as addLogField, but zips every path in the list into one
     * screenshots.zip under MyTime/Zips and sends it as a part that is also named log. A null or
     * empty list, or an archive that cannot be opened or is empty, returns 0 with nothing written.
     */
    public static int addImagesField(DataOutputStream outStream, List<String> paths) {
        int result = 0;
        if (paths == null || paths.isEmpty()) {
            return 0;
        }
        Log.w("devlog", "addImagesField start");
        byte[] buffer = new byte[1024];
        String zipDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/MyTime/Zips").toString();
        File zipDirFile = new File(zipDir);
        if (!zipDirFile.exists()) {
            // Unlike the log path, mkdirs also creates the MyTime directory if it is missing.
            zipDirFile.mkdirs();
        }
        Log.w("devlog", "addImagesField start-->>>" + zipDir);
        String zipName = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/MyTime/Zips/").append("screenshots.zip").toString();
        File zipFile = new File(zipName);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        Log.w("devlog", "addImagesField start-->>>" + zipName);
        CommonUtils.zipFile(paths, zipName);
        FileInputStream zipIs = CommonUtils.open(zipName);
        // A failure to open falls through to return result, which is still 0.
        if (zipIs == null) {
            Log.w("devlog", "addImagesField error open-->>>" + zipName);
            CommonUtils.deleteFile(zipName);
        } else {
            try {
                if (zipIs.available() <= 0) {
                    Log.w("devlog", "addImagesField error open-->>>" + zipName);
                    CommonUtils.close(zipIs, LOG_TAG);
                    CommonUtils.deleteFile(zipName);
                    return result;
                }
            } catch (IOException e) {
                Log.w("devlog", "addImagesField error open-->>>" + zipName);
                CommonUtils.logException(e, LOG_TAG);
                CommonUtils.close(zipIs, LOG_TAG);
                CommonUtils.deleteFile(zipName);
                return result;
            }
            StringBuilder zipInfoBuilder = new StringBuilder();
            zipInfoBuilder.append("-----------------------------40612316912668").append(LINE_SEPARATOR).append("Content-Disposition: form-data; name=\"").append("log").append("\"; filename=\"").append(zipName).append("\"").append(LINE_SEPARATOR).append("Content-Type: ").append("application/zip").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
            try {
                Log.w("devlog", "addImagesField write -->>>" + zipName);
                outStream.write(zipInfoBuilder.toString().getBytes("utf-8"));
                while (true) {
                    int len = zipIs.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, len);
                    Log.w("devlog", "addImagesField writing -->>>" + zipName);
                }
                outStream.write(LINE_SEPARATOR.getBytes("utf-8"));
            } catch (IOException e2) {
                Log.w("devlog", "addImagesField write error-->>>" + zipName);
                e2.printStackTrace();
                result = 1010;
            } finally {
                Log.w("devlog", "addImagesField delete-->>>" + zipName);
                CommonUtils.close(zipIs, LOG_TAG);
                CommonUtils.deleteFile(zipName);
            }
        }
        return result;
    }

    /**
     * Writes the closing delimiter, which is the boundary line with a trailing --, so no part
     * should be added after it. result starts at 1010 and only a completed write sets it to 0, so
     * a swallowed IOException leaves 1010.
     */
    public static int addEndField(DataOutputStream outStream) {
        int result = 1010;
        try {
            outStream.write("-----------------------------40612316912668--\r\n".getBytes("utf-8"));
            result = 0;
        } catch (IOException e) {
        }
        return result;
    }
}
