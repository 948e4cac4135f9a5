/*
 * Finds a song's lyrics on a remote HTTP server in two steps. The constructor sends the
 * URL-encoded title and singer as a search query and buffers the whole reply in sb; fetchLyric
 * then reads the numeric id between <lrcid> tags in that buffer, downloads the matching .lrc text,
 * writes it to the file path given at construction when one was given, and returns it. Because
 * fetchLyric only scans the buffer, all searching happens in the constructor, and the found-id
 * flag set along the way is read back through getFindLRC.
 */
package com.huawei.android.ttshare.ui.lyric;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;

public class SearchLrc {
    /**
     * Whole search reply, each line followed by CRLF; filled once by the constructor and then only
     * read.
     */
    private StringBuffer sb = new StringBuffer();
    public final static String local = "UTF-8";
    public final static String DEFAULT_LOCAL = "GB2312";
    private boolean findNumber = false;
    /**
     * Destination file for the downloaded lyrics; empty means nothing is written.
     */
    private String lrcName = "";
    private URL url;

    private static final String LOGTAG = "IShare.Lyric";
    private static final String TAG = "IShare.SearchLrc";
    public static final boolean isUseProxy = false;

    /**
     * Base address of the lyrics server. The system property ttshare.lyrics.server points it
     * elsewhere (a stand-in); by default it is the code's own server.
     */
    static String lrcServer() {
        return System.getProperty("ttshare.lyrics.server", "http://box.zhangmen.baidu.com");
    }

    /**
     * Runs the search over the network inside the constructor and blocks until the reply is read
     * or fails; failures are only logged, and an empty reply later makes fetchLyric return null.
     */
    public SearchLrc(String musicName, String singer, String templrcName) {

        try {
            // Both values are percent-encoded as UTF-8 for the query, which joins them with $$
            // separators and asks for one result.
            musicName = URLEncoder.encode(musicName, "UTF-8");
            singer = URLEncoder.encode(singer, "UTF-8");
            lrcName = templrcName;
        } catch (UnsupportedEncodingException e1) {
            Log.e(LOGTAG, "", e1);
        }

        // getting the url sb
        String strurl = lrcServer() + "/x?op=12&count=1&title="
                        + musicName
                        + "$$"
                        + singer
                        + "$$$$";

        Log.d(LOGTAG, strurl);
        try {
            url = new URL(strurl);
            Log.d(LOGTAG, "SearchLRC===============url = " + url);
        } catch (Exception e) {
            Log.e(LOGTAG, "", e);
        }
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // A connect taking longer than 3000 ms throws, which the IOException catch logs,
            // leaving sb empty.
            conn.setConnectTimeout(3000);
            conn.connect();

            // No charset is given, so the reply is decoded with the platform default; the log line
            // shows which one.
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            Log.d(LOGTAG, "the encode is " + isr.getEncoding());
            br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
                sb.append("\r\n");
            }
        } catch (IOException e) {
            Log.e(LOGTAG, "", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LOGTAG, "", e);
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(LOGTAG, "", e);
                }
            }
        }
    }

    /**
     * 从网络获取LRC
     * 
     * @return 歌词内容，未找到时为null
     */
    public String fetchLyric() {
        int lrcid = 0;
        int h = 0;
        int value;
        String featurestring2 = "<lrcid>";
        // search for the featurestring
        Log.d(LOGTAG, "sb = " + sb);
        String filename = null;

        value = sb.indexOf(featurestring2);

        if (value != -1) {
            try {
                h = sb.indexOf("</lrcid>", value);
                // value+7 skips the seven characters of <lrcid>; a missing </lrcid> makes h -1 so
                // substring throws, and that, like a non-number, returns null.
                lrcid = Integer.parseInt(sb.substring(value + 7, h));
                if (lrcid <= 0) {
                    Log.w(LOGTAG, "lrcid---------------------0");
                    return null;
                }
            } catch (Exception e1) {
                Log.e(LOGTAG, "", e1);
                return null;
            }
            // Ids are grouped by hundreds in the path: id 12345 gives /bdlrc/123/12345.lrc.
            String geciURL = lrcServer() + "/bdlrc/" + lrcid
                    / 100 + "/" + lrcid + ".lrc";

            // The flag becomes true before the download, so getFindLRC reports a found id even if
            // the download fails.
            SetFindLRC(lrcid);
            Log.d(LOGTAG, "geciURL = " + geciURL);
            // loading the geciURL and creating geci file
            StringBuilder gcContent = new StringBuilder();
            filename = new String();
            try {
                url = new URL(geciURL);
            } catch (MalformedURLException e) {
                Log.e(LOGTAG, "", e);
            }
            String s = null;
            BufferedReader br = null;
            try {
                // The lyric file is decoded as GB2312; if opening fails br stays null and an empty
                // string is returned rather than null.
                br = new BufferedReader(new InputStreamReader(url.openStream(),
                        DEFAULT_LOCAL));
            } catch (IOException e) {
                Log.e(LOGTAG, "", e);
            }
            if (br != null) {
                try {
                    while ((s = br.readLine()) != null) {
                        gcContent.append(s);
                        gcContent.append("\r\n");
                    }
                    if (!TextUtils.isEmpty(lrcName)) {
                        // The file is overwritten, and the text is encoded with the platform
                        // default charset by getBytes().
                        FileOutputStream fos = new FileOutputStream(new File(lrcName), false);
                        try {
                            fos.write(gcContent.toString().getBytes());
                        } finally {
                            if(fos != null) {
                                fos.close();
                                fos = null;
                            }
                        }
                    }
                    if(br != null) {
                        br.close();
                        br = null;
                    }

                } catch (IOException e) {
                    DebugLog.w(TAG, "", e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            Log.e(LOGTAG, "", e);
                        }
                    }
                }
            }
            // May be empty or partial after an I/O error; null is returned only for a missing or
            // invalid id.
            return gcContent.toString();
        } else {
            try {
                Log.w(LOGTAG, "<lrcid>---------------------not found");
                return null;
            } catch (Exception e1) {
                Log.e(LOGTAG, "", e1);
                return null;
            }
        }
    }

    private void SetFindLRC(int id) {
        // Zero clears the flag and any other value sets it; fetchLyric only calls this with
        // positive ids.
        if (id == 0) {
            findNumber = false;
        } else {
            findNumber = true;
        }
    }

    public boolean getFindLRC() {
        return findNumber;
    }

    /**
     * Answers every credential request with the user name and password given at construction.
     */
    private final class BasicAuthenticator extends Authenticator {

        private String userName;
        private String password;

        private BasicAuthenticator(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(userName, password.toCharArray());
        }
    }
}
