/*
 * Exercises the home screen's video page and NativePlayerActivity with MyPhoneMedia's two videos.
 * The list tests open pager page 1 through MyPhoneMedia.page and idle until rows are laid out. One
 * test checks titles with durations, the ACTION_VIEW intent a tap starts, and which activity
 * resolves it. The edit test long-presses a row, then uses the edit bar to share, select all,
 * deselect by tap and delete, polling until the file, the list and the provider agree. The last
 * test builds the player directly and answers its first-run privacy dialog, whose acceptance is
 * stored in default shared preferences.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.VideoFragment;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** MainHomeActivity's video tab lists the videos with durations, edits by long press; the player's privacy gate. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    static {
        // Set in the static initializer so the property already holds when Robolectric creates the
        // application.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void listShowsTheVideosWithDurationsAndTapPlaysOneInTheVideoPlayer() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Index 1 of the home pager is the video page, and two videos are expected.
        VideoFragment videos = (VideoFragment) MyPhoneMedia.page(home, 1, R.id.fragment_list, 2);
        ListView list = (ListView) videos.getView().findViewById(R.id.fragment_list);
        assertEquals(2, list.getAdapter().getCount());
        MyPhoneMedia.idleFor(1000);
        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.filelist_fileName_video_list);
            TextView duration = (TextView) row.findViewById(R.id.filelist_fileName_author);
            assertTrue(title.isShown() && duration.isShown());
            shown[i] = title.getText() + " " + duration.getText();
        }
        // Each title and its duration are joined with a space; the two rows may come in either
        // order.
        assertTrue(shown[0] + "," + shown[1], ("trip 01:05".equals(shown[0]) && "party 02:05".equals(shown[1]))
                || ("party 02:05".equals(shown[0]) && "trip 01:05".equals(shown[1])));
        assertFalse(videos.getView().findViewById(R.id.edit_handle_layout).isShown());

        Touch.tap(list.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The intent's file URI must point into the media's video folder.
        assertTrue(new File(play.getData().getPath()).getParentFile().equals(media.video));
        ResolveInfo player = home.getPackageManager().resolveActivity(play, 0);
        assertEquals(NativePlayerActivity.class.getName(), player.activityInfo.name);
    }

    @Test
    public void longPressEntersEditModeWhoseBarSharesSelectsAllAndDeletes() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        VideoFragment videos = (VideoFragment) MyPhoneMedia.page(home, 1, R.id.fragment_list, 2);
        ListView list = (ListView) videos.getView().findViewById(R.id.fragment_list);
        // a later reload (on resume, on media changes) renews the rows: let it land before selecting
        for (int i = 0; i < 50; i++) {
            MyPhoneMedia.idle();
        }
        MyPhoneMedia.idleFor(1000);
        View bar = videos.getView().findViewById(R.id.edit_handle_layout);
        assertFalse(bar.isShown());
        // Row 0's path is kept so the test can check after the delete that this file was removed.
        String first = ((PlayListItemInfo) list.getAdapter().getItem(0)).getItemNode().getData();

        // the long press enters edit mode and selects the row pressed
        Touch.press(list.getChildAt(0), 800);
        MyPhoneMedia.idleFor(500);
        assertTrue(bar.isShown());
        // getSelectorFileNumber counts selected rows, here only the pressed one.
        assertEquals(1, videos.getSelectorFileNumber());
        Touch.tap(videos.getView().findViewById(R.id.edit_share_rl));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // One selection gives one stream URI.
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // the bar's select-all button selects both; a tap on the second row leaves the first
        Touch.tap(videos.getView().findViewById(R.id.edit_push_rl));
        // Checked before any idling, because the count is already updated when the tap returns.
        assertEquals(2, videos.getSelectorFileNumber());
        MyPhoneMedia.idleFor(500);
        Touch.tap(list.getChildAt(1));
        MyPhoneMedia.idleFor(500);
        // Tapping row 1 deselects it, leaving only row 0, whose path is first.
        assertEquals(1, videos.getSelectorFileNumber());

        // edit_delete and then the dialog's right button delete the one selected video.
        Touch.tap(videos.getView().findViewById(R.id.edit_delete));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn));
        // (the page reloads 500 ms after the media change)
        for (int i = 0; i < 200 && (new File(first).exists() || list.getAdapter().getCount() != 1); i++) {
            // Each round drains pending work and advances 100 ms, so the delayed reload fires well
            // within the 200 rounds.
            MyPhoneMedia.idle();
            MyPhoneMedia.idleFor(100);
        }
        assertFalse(new File(first).exists());
        assertEquals(1, list.getAdapter().getCount());
        // One video row is left in the provider.
        assertEquals(1, media.count("content://media/external/video/media"));
    }

    @Test
    public void firstVideoAsksThePrivacyPolicyAndAcceptingRemembersIt() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        Intent open = new Intent(Intent.ACTION_VIEW);
        // Opens a file URI directly, bypassing the list.
        open.setDataAndType(android.net.Uri.fromFile(new File(media.video, "trip.mp4")), "video/*");
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, open).setup().get();
        MyPhoneMedia.idle();
        // The gate dialog is already showing after a single idle.
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(gate);
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.no_notic_layout).performClick();
        gate.findViewById(R.id.rigntBtn).performClick();
        MyPhoneMedia.idle();
        assertFalse(gate.isShowing());
        // The read defaults to false, so true proves that accepting stored video_show_allow.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("video_show_allow", false));
    }
}
