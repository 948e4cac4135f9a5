/*
 * Opens the image player under Robolectric in two ways: from a tap on the second photo of the
 * home's photo grid, and from another app's VIEW intent for a file. MyPhoneMedia writes photos a,
 * b and c and indexes them. Each test polls the main looper until the player's index text shows
 * the expected position, since the player loads in the background. RobolectricPackage asks the
 * package manager which activity the manifest maps an intent to.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.PhotoFragmet;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import com.huawei.multiscreen.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The image player on the tapped photo, swiping, sharing by touch; and opened by another app. */
@RunWith(RobolectricTestRunner.class)
public class ImagePlayerTest {
    static {
        // The app's services are bound for real rather than left to Robolectric's shadows.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void playerShowsTheTappedPhotoAndSwipesToTheNext() throws Exception {
        MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Page 0 of the my-phone pager is the photo grid; page waits until it holds all three
        // photos.
        PhotoFragmet photos = (PhotoFragmet) MyPhoneMedia.page(home, 0, R.id.fragment_grid, 3);
        GridView grid = (GridView) photos.getView().findViewById(R.id.fragment_grid);
        // The click goes to the fragment directly, at position 1, the second cell, with a row view
        // built from the adapter.
        photos.onItemClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        // The grid answers with the player's intent, from which the player is then built.
        Intent open = shadowOf(home).getNextStartedActivity();

        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class, open).setup().get();
        TextView index = (TextView) player.findViewById(R.id.imagePlayer_fileIndex);
        // Up to 100 idle rounds of about 10 ms each; "2/3" is position 1 counted from one, of
        // three photos.
        for (int i = 0; i < 100 && !"2/3".equals(index.getText().toString()); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals("2/3", index.getText().toString());
        ViewPager pages = (ViewPager) player.findViewById(R.id.imagePlayer_viewPager);
        assertEquals(1, pages.getCurrentItem());

        // Moving the pager to position 2 acts as the swipe; the index then follows as 3/3.
        pages.setCurrentItem(2);
        for (int i = 0; i < 100 && !"3/3".equals(index.getText().toString()); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals("3/3", index.getText().toString());

        // share: the chooser offers the shown photo to other apps
        Touch.tap(player.findViewById(R.id.edit_share_rl));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent rides inside the chooser as EXTRA_INTENT; its stream at 3/3 is a.jpg,
        // the oldest photo.
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a.jpg"));
    }

    @Test
    public void photoOpenedFromAnotherAppIsShownAlone() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(new File(media.camera, "b.jpg")), "image/*");
        // The manifest must route a VIEW of an image file to the player.
        assertEquals(ImagePlayerActivity.class.getName(), RobolectricPackage.resolve(view));

        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class, view).setup().get();
        TextView index = (TextView) player.findViewById(R.id.imagePlayer_fileIndex);
        for (int i = 0; i < 100 && !"1/1".equals(index.getText().toString()); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals("1/1", index.getText().toString());
        // Opened on its own, the player counts one photo and stays open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void unknownPhotoFromAnotherAppClosesThePlayer() throws Exception {
        MyPhoneMedia media = MyPhoneMedia.create();
        Intent view = new Intent(Intent.ACTION_VIEW);
        // missing.jpg is never written, so one idle round is enough for the player to finish.
        view.setDataAndType(Uri.fromFile(new File(media.camera, "missing.jpg")), "image/*");
        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class, view).setup().get();
        MyPhoneMedia.idle();
        assertTrue(player.isFinishing());
    }

    /** Which activity of the app answers an intent (the manifest's filters). */
    static final class RobolectricPackage {
        static String resolve(Intent intent) {
            // resolveActivity returns null when nothing matches, so a missing manifest filter
            // fails here with an exception.
            return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
        }
    }
}
