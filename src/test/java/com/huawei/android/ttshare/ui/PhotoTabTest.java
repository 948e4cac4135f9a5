package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.PhotoFragmet;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 1 and 4: MainHomeActivity's photo tab lists the phone's photos, opens one, deletes a selection. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private MyPhoneMedia media;
    private HomeActivity home;
    private PhotoFragmet photos;
    private GridView grid;

    @Before
    public void startHome() throws Exception {
        media = MyPhoneMedia.create();
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        photos = (PhotoFragmet) pager.getAdapter().instantiateItem(pager, 0);
        grid = (GridView) photos.getView().findViewById(R.id.fragment_grid);
        waitForCount(3);
    }

    private void waitForCount(int count) throws InterruptedException {
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++) {
            MyPhoneMedia.idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
    }

    private String path(int position) {
        return ((PlayListItemInfo) grid.getAdapter().getItem(position)).getItemNode().getData();
    }

    @Test
    public void gridShowsNewestFirstAndTapOpensTheImagePlayer() {
        assertEquals(new File(media.camera, "c.jpg").getAbsolutePath(), path(0));
        assertEquals(new File(media.camera, "a.jpg").getAbsolutePath(), path(2));

        photos.onItemClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("PLAY_INDEX", -1));
        assertEquals("-1", next.getStringExtra("CHOICED_DEVICE_ID"));
    }

    @Test
    public void deletingASelectedPhotoRemovesFileAndRow() throws Exception {
        photos.onSlectButtonClick();
        View row = grid.getAdapter().getView(0, null, grid);
        photos.onItemClick(grid, row, 0, 0);
        photos.getView().findViewById(R.id.edit_delete_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();

        File c = new File(media.camera, "c.jpg");
        for (int i = 0; i < 200 && c.exists(); i++) {
            MyPhoneMedia.idle();
        }
        assertFalse(c.exists());
        waitForCount(2);
        assertEquals(2, media.count("content://media/external/images/media"));
    }

    @Test
    public void selectAllSharesEveryPhotoThroughTheChooser() {
        photos.onSlectButtonClick();
        photos.getView().findViewById(R.id.edit_select_rl).performClick();
        photos.getView().findViewById(R.id.edit_share_rl).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        java.util.ArrayList<android.net.Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
    }

    @Test
    public void deleteWithNothingSelectedOnlyShowsTheNotice() {
        MyPhoneMedia.appInForeground();
        photos.onSlectButtonClick();
        photos.getView().findViewById(R.id.edit_delete_rl).performClick();
        MyPhoneMedia.idle();
        assertEquals(home.getString(R.string.no_selected_file), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(media.camera, "c.jpg").exists());
        assertEquals(3, media.count("content://media/external/images/media"));
    }
}
