/*
 * Opens the home's music page under Robolectric with MyPhoneMedia's three songs and checks the
 * rows, sorted by title, with their artists shown. A tap on the first row starts the music player.
 * There the test polls until LRCUtil has parsed song2.lrc, checks where the highlighted lyric line
 * is drawn against the progress bar, and presses next to reach song3. highlightedLine finds that
 * line by drawing the lyric view on a bitmap canvas that records translations and any text drawn
 * in the highlight colour.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.MusicFragment;
import com.huawei.android.ttshare.ui.lyric.LRCUtil;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.huawei.multiscreen.ThreadSleepSystemClock;

import java.io.File;

/** MainHomeActivity's music tab in pinyin order; a tap plays the song with its lyric. */
@RunWith(RobolectricTestRunner.class)
// background sleeps must not race the paused clock past the song's end
@Config(shadows = ThreadSleepSystemClock.class)
public class MusicTabTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    // a phone whose lyric area is shorter than the lyric view's twelve rows
    @Config(qualifiers = "h400dp")
    public void songsInPinyinOrderAndTapPlaysWithTheLyricBesideIt() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Page 2 of the pager is the music list; page waits until it holds all three songs.
        MusicFragment music = (MusicFragment) MyPhoneMedia.page(home, 2, R.id.fragment_list, 3);
        ListView list = (ListView) music.getView().findViewById(R.id.fragment_list);
        assertEquals(3, list.getAdapter().getCount());
        MyPhoneMedia.idleFor(1000);
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.filelist_fileName_video_list);
            TextView artist = (TextView) list.getChildAt(i).findViewById(R.id.filelist_fileName_author);
            assertTrue(title.isShown() && artist.isShown());
            // The title is taken from the item's node and the artist from the row's own text.
            rows[i] = ((PlayListItemInfo) list.getAdapter().getItem(i)).getItemNode().getTitle() + "/" + artist.getText();
        }
        // The titles Apple, Banana and Cello sort the same way in pinyin order, so song2 (Apple by
        // Bob) comes first, then song3, then song1.
        assertEquals("Apple/Bob,Banana/Ann,Cello/Ann", rows[0] + "," + rows[1] + "," + rows[2]);
        // The row shows the file name song2.mp3, not the tag title Apple.
        assertEquals("song2.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.filelist_fileName_video_list)).getText());

        // Tapping row 0 plays song2; 500 ms of looper time covers the list's click delay.
        Touch.tap(list.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());

        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        String lrc = new File(media.music, "song2.lrc").getAbsolutePath();
        // Up to 200 idle rounds while the player loads the .lrc beside song2.mp3.
        for (int i = 0; i < 200 && !lrc.equals(LRCUtil.getInstance().getParserUrl()); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals(lrc, LRCUtil.getInstance().getParserUrl());
        assertEquals(View.VISIBLE, player.findViewById(R.id.music_lyric).getVisibility());
        assertTrue(((TextView) player.findViewById(R.id.music_name)).getText().toString().startsWith("song2.mp3"));
        // the highlighted line is drawn inside the lyric view, above the progress bar
        MyPhoneMedia.idle();
        LyricView lyric = (LyricView) player.findViewById(R.id.music_lyric);
        // NaN if nothing was drawn in the highlight colour, which fails the check below.
        float y = highlightedLine(lyric);
        int[] top = new int[2], bar = new int[2];
        lyric.getLocationInWindow(top);
        player.findViewById(R.id.sb_music_progress).getLocationInWindow(bar);
        // top[1] + y is the baseline's height in the window, which must lie above the bar's top
        // edge, and y itself inside the view.
        assertTrue(y + " in " + lyric.getHeight(), y > 0 && y < lyric.getHeight() && top[1] + y < bar[1]);

        // Next from song2 goes to song3, the following row in the sorted list.
        player.findViewById(R.id.btn_control_next).performClick();
        TextView name = (TextView) player.findViewById(R.id.music_name);
        for (int i = 0; i < 200 && !name.getText().toString().startsWith("song3.mp3"); i++) {
            MyPhoneMedia.idle();
        }
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("song3.mp3"));
    }

    /** Where the lyric view draws its highlighted line (baseline, in the view), its canvas moves counted. */
    private static float highlightedLine(LyricView lyric) {
        // y[0] holds the highlighted baseline, NaN until found; y[1] sums every vertical translate
        // seen so far.
        final float[] y = { Float.NaN, 0 };
        lyric.draw(new Canvas(Bitmap.createBitmap(lyric.getWidth(), lyric.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                y[1] += dy;
                super.translate(dx, dy);
            }

            @Override
            public void drawText(String text, float x, float baseline, Paint paint) {
                // Text in rgb(255, 168, 0) is the highlighted line; if several lines use it, the
                // last one drawn wins.
                if (paint.getColor() == Color.rgb(255, 168, 0)) {
                    // Baseline plus the translations seen so far gives the line's y within the
                    // view.
                    y[0] = baseline + y[1];
                }
                super.drawText(text, x, baseline, paint);
            }
        });
        return y[0];
    }
}
