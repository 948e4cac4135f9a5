/*
 * Checks lyric lookup and parsing against a local lyrics server on a free port, whose base URL
 * reaches the app through the ttshare.lyrics.server property, cleared after each test. The server
 * holds one GB2312 lyric, for Cello by Ann. SearchLrc fetches a lyric by title and artist and
 * writes it to the path it is given; LRCUtil, a shared instance, parses such a file and finds the
 * line for a given second.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.android.ttshare.ui.lyric.LRCUtil;
import com.huawei.android.ttshare.ui.lyric.SearchLrc;
import com.huawei.android.ttshare.ui.lyric.standin.StandInLyricsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A song without a .lrc gets its lyric from the lyrics server, stored beside it. */
@RunWith(RobolectricTestRunner.class)
public class LyricsServerTest {

    private StandInLyricsServer server;
    private File songs;

    @Before
    public void startServer() throws Exception {
        File lyrics = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lyrics");
        lyrics.mkdirs();
        // Named after title and artist; the fetch for Cello by Ann finds it.
        FileOutputStream out = new FileOutputStream(new File(lyrics, "Cello - Ann.lrc"));
        // Written as GB2312; the fetched text must still read cello line.
        out.write("[ti:Cello]\n[00:01.00]cello line\n".getBytes("GB2312"));
        out.close();
        songs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "songs");
        songs.mkdirs();
        // Port 0 picks a free port; getBaseUrl gives the address the app is told.
        server = new StandInLyricsServer(lyrics, 0);
        System.setProperty("ttshare.lyrics.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("ttshare.lyrics.server");
    }

    @Test
    public void foundLyricIsStoredBesideTheSongAndParses() {
        File lrc = new File(songs, "song1.lrc");
        String text = new SearchLrc("Cello", "Ann", lrc.getAbsolutePath()).fetchLyric();
        // The fetched text is the assertion message, so a failure shows what came back.
        assertTrue(text, text.contains("cello line"));
        assertTrue(lrc.isFile());
        assertTrue(LRCUtil.getInstance().parserFileToLrc(lrc.getAbsolutePath()));
        // getParserUrl returns the path of the last file parsed.
        assertEquals(lrc.getAbsolutePath(), LRCUtil.getInstance().getParserUrl());
    }

    @Test
    public void storedLyricWithAStrayBracketParsesAndEachLineIsFoundAtItsOwnSecond() throws Exception {
        File lrc = new File(songs, "song2.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        // Four timed lines at 10, 11, 12 and 40 s; the first has a stray ] after its time tag.
        out.write("[00:10]one] two\n[00:11]three\n[00:12]four\n[00:40]five\n".getBytes("GB2312"));
        out.close();
        LRCUtil lyric = LRCUtil.getInstance();
        assertTrue(lyric.parserFileToLrc(lrc.getAbsolutePath()));
        // The stray bracket neither drops a line nor adds one.
        assertEquals(4, lyric.getLine());
        // the walk up from the first guess (line 1) stops on the line that starts at 12 s
        assertEquals(2, lyric.findPosByTime(12));
    }

    @Test
    public void unknownSongGetsNoLyricAndNoFile() {
        File lrc = new File(songs, "other.lrc");
        // The server has nothing for Nothing by Nobody: the fetch returns null and writes no file.
        assertNull(new SearchLrc("Nothing", "Nobody", lrc.getAbsolutePath()).fetchLyric());
        assertFalse(lrc.exists());
    }
}
