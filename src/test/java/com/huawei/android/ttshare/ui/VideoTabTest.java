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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.VideoFragment;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Jobs 2 and 7: MainHomeActivity's video tab lists the videos with durations; the player's privacy gate. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void listShowsTheVideosWithDurationsAndTapPlaysOneInTheVideoPlayer() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        VideoFragment videos = (VideoFragment) pager.getAdapter().instantiateItem(pager, 1);
        ListView list = (ListView) videos.getView().findViewById(R.id.fragment_list);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != 2); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        String[] durations = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            durations[i] = ((TextView) row.findViewById(R.id.filelist_fileName_author)).getText().toString();
        }
        assertTrue(durations[0] + "," + durations[1],
                ("01:05".equals(durations[0]) && "02:05".equals(durations[1]))
                        || ("02:05".equals(durations[0]) && "01:05".equals(durations[1])));

        videos.onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(new File(play.getData().getPath()).getParentFile().equals(media.video));
        ResolveInfo player = home.getPackageManager().resolveActivity(play, 0);
        assertEquals(NativePlayerActivity.class.getName(), player.activityInfo.name);
    }

    @Test
    public void firstVideoAsksThePrivacyPolicyAndAcceptingRemembersIt() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(android.net.Uri.fromFile(new File(media.video, "trip.mp4")), "video/*");
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, open).setup().get();
        MyPhoneMedia.idle();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(gate);
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.no_notic_layout).performClick();
        gate.findViewById(R.id.rigntBtn).performClick();
        MyPhoneMedia.idle();
        assertFalse(gate.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("video_show_allow", false));
    }
}
