/*
 * Writes a multipart/form-data body into a temporary file and returns that file's path; also turns
 * a path into JSON ancestor directories and formats times in GMT. parseData writes one text part
 * per parameter, then, for each file, a header followed by the bytes from start to end inclusive,
 * and finally a closing boundary. The static buffer is shared by every parseData call.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONArray;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

public class UploadUtil {
    private static final String TAG = "UploadUtil";

    /**
     * Used for reads only when the requested range is longer than 1024 bytes; shorter ranges get
     * their own exact-size array.
     */
    static byte[] buffer = new byte[1024];

    public static String parseData(List<NameValuePair> params,
			Map<String, File> files, String BOUNDARY, int start, int end)
			throws IOException {
		Util.makeDir();
		// The current millisecond is part of the name, so calls made at different milliseconds
		// write to different files.
		String tempfile = "/sdcard/dbank/temp/uploadfile"+System.currentTimeMillis()+".txt";
		File fileTemp = new File(tempfile);
		if(!fileTemp.exists())
			fileTemp.createNewFile();
		FileOutputStream f = new FileOutputStream(fileTemp);
		try {
		String PREFIX = "------------";
		String LINEND = "\r\n";
		// 访问参数
		StringBuilder sb = new StringBuilder();
		Iterator<NameValuePair> item_params = params.iterator();
		while (item_params.hasNext()) {
			NameValuePair entry = item_params.next();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getName() + "\"" + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue());
			sb.append(LINEND);
		}
		// 发送参数码
		f.write(sb.toString().getBytes());
		if (files != null) {
			// 循环发送数据
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: application/octet-stream");
				sb1.append(LINEND);
				sb1.append(LINEND);
				// 写如要发送的字节流
				f.write(sb1.toString().getBytes());
				Log.d("UploadUtil", start+"--"+end);
				Log.d("UploadUtil", "start = "+System.currentTimeMillis());
				// 读取文件byte流
				int len = 0;
				RandomAccessFile raf = new RandomAccessFile(file.getValue(), "r");
				try {
				raf.seek(start);
				// The range is inclusive: start 0 and end 1023 give 1024 bytes.
				int length = end - start + 1;
				int tempLen = 0;
				byte[] curBuffer = buffer;
				if (length - 1024 < 1) {
					curBuffer = new byte[length];
				}
				while ((len = raf.read(curBuffer)) != -1) {
					if (tempLen < length) {
						f.write(curBuffer, 0, len);
						f.flush();
						tempLen += len;
						// Once fewer than 2048 bytes remain, the buffer shrinks to exactly the
						// remainder so the next read stops at the range end; with length 3000, the
						// first read takes 1024 bytes and the next buffer is 1976 bytes.
						if (length - tempLen < 2048) {
							curBuffer = new byte[length - tempLen];
						}
					} else
						break;
				}
				Log.d("UploadUtil", "end = "+System.currentTimeMillis());
				} finally {
					raf.close();
				}
				f.write(LINEND.getBytes());
			}
			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + "--" + LINEND).getBytes();
			f.write(end_data);
		}
		} finally {
		try {
			// A failure to close is printed rather than thrown, so the path is still returned.
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}

		return tempfile;
	}
    public static JSONArray getAllDirs(String fileParentPath) {
        JSONArray array = new JSONArray();
        ArrayList<String> alldirs = new ArrayList<String>();
        // Empty segments are skipped: "a//b/" yields "/a/" and "/a/b/".
        String[] names = fileParentPath.split("/");
        String temp = "/";
        for (String string : names) {
            if (!string.trim().equals("")) {
                temp += string + "/";
                alldirs.add(temp);
            }
        }
        for (String string : alldirs) {
            array.put(string);
        }
        return array;
    }

    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Pinned to GMT so the text does not depend on the device's zone: time 0 gives "1970-01-01
        // 00:00:00".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sdf.format(new Date(time));
        return date;
    }

}
