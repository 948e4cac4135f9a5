/*
 * Parses LRC lyric text into index-aligned arrays of line start times, in whole seconds, and line
 * texts, then tracks a current line index pos that selects a twelve-line window of lyrics for
 * display during playback. Text comes from a file path, raw bytes whose charset is detected, or a
 * string; the file and byte paths end in the string parser, which discards the old lyrics, fills
 * the arrays and sorts them by time. getLRCByTime and the one-step moves then refill the shared
 * currentLRC array through getLRCByPos, while updatePos and setPos only move the index. One shared
 * instance holds this state.
 */
package com.huawei.android.ttshare.ui.lyric;

import android.util.Log;

import com.huawei.android.ttshare.util.CharsetDetector;
import com.huawei.android.ttshare.util.ParseEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LRCUtil {
    /**
     * Slots are filled by tag: 0 ti, 1 ar, 2 al, 3 by, 4 offset; the offset is kept as text and is
     * not applied to the times.
     */
    private String[] lrcInfo; // 歌词相关信息（名称，作者，专辑，歌词作者，偏移）
    /**
     * Sorted ascending after a parse and kept index-aligned with lrcText; null when no lyrics are
     * loaded.
     */
    private int[] time; // 时间
    private String[] lrcText; // 歌词
    private int line; // 歌词行数
    /**
     * After getLRCByTime shows a line, pos is moved one past it, so it can equal time.length.
     */
    private int pos = 0;
    /**
     * currentLRC holds lines pos-5..pos+6 with the centre line in slot 5, which is what the -5..6
     * loop in getLRCByPos assumes, so the two must change together.
     */
    private int numbers = 12;
    /**
     * Path of the last file parsed successfully; parserFileToLrc skips rereading for the same
     * path, and release() does not reset it.
     */
    private String parserUrl = "";
    private String[] currentLRC = new String[numbers];
    private static LRCUtil instance;
    private static final String TAG = "IShare.Lyric";
    private static Object lockObject = new Object();

    private LRCUtil() {
        ParseEncoding.initParseEncoding();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public synchronized static LRCUtil getInstance() {
        // Lazily creates the one shared instance; the method is synchronized so concurrent first
        // calls cannot create two.
        if (instance == null) {
            instance = new LRCUtil();
        }
        return instance;
    }

    public int getPos() {
        return pos;
    }

    public int getLine() {
        return line;
    }

    public int getTime() {
        return getTime(pos);
    }

    /**
     * Gives -1 when no lyrics are loaded or the index is outside 0..time.length-1, which is how
     * getNextTime and getPreTime report a missing neighbour.
     */
    public int getTime(int aLine) {
        if (time == null) {
            return -1;
        } else {
            if (aLine > -1 && aLine < time.length) {
                return time[aLine];
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns the largest start time once sorted, or 0 when nothing is loaded.
     */
    public int getLastTime() {
        if (time == null || time.length <= 0) {
            return 0;
        }
        return time[time.length - 1];
    }

    public int getNextTime() {
        return getTime(pos + 1);
    }

    public int getPreTime() {
        return getTime(pos - 1);
    }

    public void init() {
        // Fresh metadata slots for the next parse; paser calls this right after release().
        lrcInfo = new String[5];
        line = 0;
    }

    // 排序
    private void sort() {
        // Bubble sort that walks each pass from the end and swaps only on a strictly smaller time,
        // carrying lrcText along so indices stay aligned and equal times keep file order. Example:
        // [20,5,10] becomes [5,20,10] after the first pass and [5,10,20] after the second.
        for (int i = 1; i < time.length; i++) {
            for (int j = time.length - 1; j >= i; j--) {
                if (time[j] < time[j - 1]) {
                    int temp = time[j];
                    time[j] = time[j - 1];
                    time[j - 1] = temp;
                    String t = lrcText[j];
                    lrcText[j] = lrcText[j - 1];
                    lrcText[j - 1] = t;
                }
            }
        }
    }

    /**
     * 分析处理歌词
     * 
     * @param String
     *            s LRC内容
     * @return boolean 歌词分析处理成功为true
     */
    public synchronized boolean paser(String s) {
        boolean result = false;
        // Blank input returns false before release(), so the lyrics already loaded stay in place.
        if (s == null || s.trim().length() == 0) {
            return result;
        }
        // check easy
        if (s.indexOf("<wml>") != -1) {
            return result;
        }
        // From here on the old lyrics are gone, so any failure below leaves time null and nothing
        // loaded.
        release();
        init();
        // tmp_time collects the times of consecutive tags sharing one text, as in
        // [00:10][00:40]Hello; tmp_lrc is a flat list alternating a time string and its text.
        List<String> tmp_lrc = new ArrayList<String>();
        List<String> tmp_time = new ArrayList<String>();
        s = s.trim();
        String tmp;
        try {
            // Each pass takes the first [tag] and then the text up to the next '['. A '[' with no
            // ']' after it, or a tag without ':', makes substring throw, and the outer catch
            // returns false.
            while (s != null) {
                int bPos = s.indexOf("[");
                // With no '[' this searches from -1, that is from the start, so a stray ']' in
                // leftover text is jumped over at the bottom of the loop rather than ending the
                // parse.
                int ePos = s.indexOf("]", bPos);
                if (bPos != -1) {
                    tmp = s.substring(bPos + 1, ePos);
                    int p = tmp.indexOf(":");
                    String tag = tmp.substring(0, p);
                    String value1 = tmp.substring(p + 1, tmp.length());
                    try {
                        if (tag.equals("ar")) {
                            lrcInfo[1] = value1;
                        } else if (tag.equals("ti")) {
                            lrcInfo[0] = value1;
                        } else if (tag.equals("al")) {
                            lrcInfo[2] = value1;
                        } else if (tag.equals("by")) {
                            lrcInfo[3] = value1;
                        } else if (tag.equals("offset")) {
                            lrcInfo[4] = value1;
                        } else {
                            // Time tags are mm:ss with an optional fraction; the fraction is
                            // dropped and minutes*60+seconds kept. Example: [01:23.45] gives tag
                            // 01 and value 23, so 83 seconds.
                            if (value1.indexOf(".") > -1) {
                                value1 = value1.substring(0,
                                        value1.indexOf("."));
                            }
                            int t = Integer.parseInt(tag) * 60 + Integer.parseInt(value1);
                            tmp_time.add(String.valueOf(t));
                        }
                    } catch (NumberFormatException e) {
                        // 无法识别的标签：跳过该标签，不读取其后的歌词
                        s = s.substring(ePos + 1, s.length());
                        continue;
                    }
                } else if (ePos <= -1) {
                    // 已无标签，生成歌词与时间数组
                    lrcText = new String[tmp_lrc.size() / 2];
                    time = new int[tmp_lrc.size() / 2];
                    for (int i = 0; i < lrcText.length; i++) {
                        time[i] = Integer.parseInt(tmp_lrc.get(i * 2));
                        lrcText[i] = tmp_lrc.get(i * 2 + 1);
                    }
                    sort();
                    tmp_lrc.clear();
                    tmp_time.clear();
                    result = true;
                    break;
                }
                // Moves past this tag's ']' and takes the text up to the next '[', or the rest of
                // the input, as the lyric for the pending times.
                s = s.substring(ePos + 1, s.length());
                bPos = s.indexOf("[");
                if (bPos > -1) {
                    tmp = s.substring(0, bPos);
                } else {
                    tmp = s;
                }
                // Empty text means another tag follows at once, so the times keep piling up in
                // tmp_time and all receive the next non-empty text; metadata tags leave tmp_time
                // empty, so their text adds nothing.
                if (!tmp.equals("")) {
                    for (int i = 0; i < tmp_time.size(); i++) {
                        tmp_lrc.add(tmp_time.get(i));
                        boolean isLRCCopyed = false;
                        // Only the text before the first CR or LF is kept, so a time tag followed
                        // directly by a line break gives an empty lyric line.
                        for (int j = 0; j < tmp.length(); j++) {
                            if (tmp.charAt(j) == '\r' || tmp.charAt(j) == '\n') {
                                isLRCCopyed = true;
                                String tLrc = tmp.substring(0, j);
                                tmp_lrc.add(tLrc);
                                break;
                            }
                        }
                        if (!isLRCCopyed) {
                            tmp_lrc.add(tmp);
                        }
                    }
                    tmp_time.clear();
                }
            }
        } catch (Exception e) {
            return result;
        }
        // Text that parsed but held no time tags leaves time empty and is reported as false even
        // though result was true.
        if (time != null && time.length > 0) {
            line = time.length;
        } else {
            return false;
        }

        return result;
    }

    /**
     * @param aLRC
     *            byte[] LRC文件的原始数据，编码自动检测
     * @return
     */
    public boolean paser(byte[] aLRC) {
        try {
            boolean res = false;
            // When ParseEncoding reports only ASCII or ISO8859-1, CharsetDetector's guess replaces
            // it before decoding. An unknown charset name or any other error is logged and gives
            // false.
            String encodeingString = ParseEncoding.getEncoding(aLRC);
            if (encodeingString.equals("ASCII")
                    || encodeingString.equals("ISO8859-1")) {
                CharsetDetector charDect = new CharsetDetector();
                encodeingString = charDect.detectCharset(aLRC);
            }
            String tmp = new String(aLRC, encodeingString);

            res = paser(tmp);
            return res;

        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return false;
        }
    }

    /**
     * 清除歌词
     */
    public void release() {
        // currentLRC is not cleared, so getCurrentLRC keeps returning the old window until
        // getLRCByPos next runs with a valid position.
        lrcInfo = null;
        lrcText = null;
        time = null;
        line = 0;
        pos = 0;
    }

    /**
     * 处理歌词文件
     * 
     * @param String
     *            url
     * @return boolean
     */
    public synchronized boolean parserFileToLrc(String url) {
        boolean res = true;
        // A null or empty path returns true without parsing or changing any state.
        if (url == null || url.equals("")) {
            return res;
        }
        Log.d(TAG, "parserFileToLrc url= " + url);
        // For the same path as the last successful parse the file is not reread; pos goes back to
        // 0 and the window is refilled from whatever arrays are held now.
        if (parserUrl.equals(url)) {
            pos = 0;
            Log.d(TAG, "get LRC");
            getLRCByPos(pos);
        } else {
            FileInputStream fis = null;
            try {
                File file = new File(url);
                if (!file.exists()) {
                    return false;
                } else {
                    // Only files of 1..20480 bytes (2*1024*10) are accepted; empty or larger files
                    // return false.
                    int len = (int) file.length();
                    if (len <= 0) {
                        return false;
                    } else if (len > (2 * 1024 * 10)) {
                        return false;
                    }
                    byte[] buffer = new byte[len];
                    fis = new FileInputStream(file);
                    int c = fis.read(buffer);
                    if (c < 1) {
                        return false;
                    }
                    // On success pos is 0 because paser released it, so the window is built around
                    // the first line and the path is stored for the shortcut above.
                    res = paser(buffer);
                    if (res) {
                        parserUrl = url;
                        getLRCByPos(pos);
                    }
                }
                return res;
            } catch (FileNotFoundException e) {
                Log.d(TAG, e.toString());
                return false;
            } catch (IOException e) {
                Log.d(TAG, e.toString());
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
        return res;
    }

    /**
     * 更新Audio位置与是跳转到下一行歌词的时间
     * 
     * @param int
     *            second 当前播放时间 单位为秒 比较变跳转行与更新点
     * @return boolean pos有变化 为true
     */
    public boolean getLRCByTime(int second) {
        boolean res = true;
        if (time == null) {
            res = false;
        } else if (pos < time.length || pos >= 0) {
            // If second has reached the line after pos, or dropped below the line before it as
            // after a seek, pos is recomputed with findPosByTime, its window shown, and pos moved
            // one past it.
            if (pos < (time.length - 1) && second >= time[pos + 1]
                    || pos > 0 && second < time[pos - 1]) {
                Log.d(TAG, "update not stop");
                updatePos(second);
                getLRCByPos(pos);
                if (pos < time.length) {
                    pos++;
                }

            } else if (pos < time.length && pos >= 0 && second >= time[pos]) {
                getLRCByPos(pos);
                if (pos < time.length) {
                    pos++;
                }
            } else {
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 根据位置 获得要显示的歌词
     * 
     * @param int
     *            position 中心歌词位置
     * @return String[] 歌词
     */
    public String[] getLRCByPos(int position) {
        if ((time != null) && (position < time.length) && (position >= 0)) {
            for (int i = -5; i <= 6; i++) {
                if ((position + i < 0) || (position + i >= lrcText.length)) {
                    currentLRC[i + 5] = "";
                } else {
                    currentLRC[i + 5] = lrcText[position + i];
                }
            }
        } else {
            // An out-of-range position or no lyrics leaves the array as it was.
            Log.d(TAG, "getLRCByPos(int position) return" + position
                    + " line" + line);
            return currentLRC;

        }
        return currentLRC;
    }

    /**
     * 获得当前要显示的歌词 lyric Carousel
     * 
     * @return String[] 歌词
     */
    public String[] getCurrentLRC() {
        // Returns the shared array itself, which later getLRCByPos calls overwrite in place.
        return this.currentLRC;
    }

    public int findPosByTime(int second) {
        // Finds the last line whose start is at most second; loaded, non-empty lyrics are
        // required. It first guesses by assuming lines are spread evenly up to the last start
        // time, then walks up or down from the guess.
        int tempPos = 0;
        if (second >= time[(time.length - 1)]) {
            tempPos = (time.length - 1);
        } else {
            tempPos = (time.length * second / time[(time.length - 1)]);
            if (tempPos > time.length - 1) {
                tempPos = time.length - 1;
            }
            // A negative guess only comes from a negative second and yields -1.
            if (tempPos < 0) {
                tempPos = -1;
            } else {
                Log.d(TAG, "findPosByTime() tempPos=" + tempPos);
                // Example: times [0,2,4,30], second 5: the guess is 0, the walk stops at the last
                // index 3, then steps back to 2 because 30 > 5.
                if (time[tempPos] < second) {
                    do {
                        tempPos++;
                        Log.d(TAG, "up while");
                    } while ((tempPos < (time.length - 1))
                            && (time[tempPos] < second));
                    // When the loop stops on a line later than second, this steps back.
                    if (time[tempPos] > second) {
                        tempPos--;
                    }
                } else if (time[tempPos] > second) {
                    do {
                        Log.d(TAG, "down while");
                    } while (--tempPos > 0 && time[tempPos] > second);
                } else {
                    Log.d(TAG, "hehe while");
                }
            }

        }
        return tempPos;
    }

    /**
     * 更新歌词显示信息位置
     * 
     * @param int
     *            second 乐曲时间
     */
    public void updatePos(int second) {
        // Only moves the index; the window is not refilled here.
        pos = findPosByTime(second);
    }

    /**
     * pos加一
     */
    public void posAddByOne() {
        // Stops at the last line; with nothing loaded pos is unchanged and the window stays as it
        // is.
        if (time != null) {
            if (pos < time.length - 1) {
                pos++;
            }
        }
        Log.d(TAG, "posAddByOne()) ++");
        getLRCByPos(pos);
    }

    /**
     * pos减一
     */
    public void posReduceByOne() {
        // Stops at 0 and then refills the window around the new position.
        if (pos > 0) {
            pos--;
        }
        Log.d(TAG, "posReduceByOne() --");
        getLRCByPos(pos);
    }

    /**
     * 获得一个url
     * 
     * @return String url
     */
    public String getParserUrl() {
        return parserUrl;
    }

    public void initPos() {
        pos = 0;
    }

    public void setParserUrl() {
        // Clearing the path forces the next parserFileToLrc call to read the file even when the
        // path matches.
        parserUrl = "";
    }

    public void setParserUrl(String url) {
        parserUrl = url;
    }

    public void setPos(int position) {
        // No range check: getLRCByPos ignores out-of-range values and getTime returns -1 for them.
        pos = position;
    }

}
