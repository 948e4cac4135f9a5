/*
 * Drives the home screen's photo page under Robolectric against the media from
 * MyPhoneMedia.create(), which the tests expect to hold three camera photos. startHome builds
 * MainHomeActivity, takes page 0 of its ViewPager as the photo fragment, and waits until the grid
 * shows three items. Each test then taps or long-presses grid cells through Touch and checks the
 * started intents, dialogs, files and media-provider counts. pressFirst is the shared way into
 * edit mode and must run before any edit-bar button is tapped. Loads and deletes land
 * asynchronously, so MyPhoneMedia.idle and idleFor drain pending work between steps.
 */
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
import com.huawei.multiscreen.Touch;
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

/** MainHomeActivity's photo tab lists the phone's photos, opens one, edits by long press; other albums. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest {
    static {
        // Set in the static initializer so the property already holds when Robolectric creates the
        // application for the first test.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Created fresh for each test in startHome; its camera folder is where the expected files
     * live.
     */
    private MyPhoneMedia media;
    private HomeActivity home;
    private PhotoFragmet photos;
    private GridView grid;

    @Before
    public void startHome() throws Exception {
        media = MyPhoneMedia.create();
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Position 0 of the pager is the photo page; instantiateItem hands back the fragment for
        // that position so its view can be searched.
        photos = (PhotoFragmet) pager.getAdapter().instantiateItem(pager, 0);
        grid = (GridView) photos.getView().findViewById(R.id.fragment_grid);
        // The grid fills asynchronously, so this polls until the adapter reports exactly the three
        // photos set up.
        waitForCount(3);
        // A further second of idling before any test touches grid children.
        MyPhoneMedia.idleFor(1000);
    }

    /** A long press on the first photo: edit mode, its bar shown, that photo selected. */
    private void pressFirst() {
        assertFalse(photos.getView().findViewById(R.id.edit_handle_layout).isShown());
        // An 800 ms hold counts as a long press, which enters edit mode and selects this cell.
        Touch.press(grid.getChildAt(0), 800);
        MyPhoneMedia.idleFor(500);
        assertTrue(photos.getView().findViewById(R.id.edit_handle_layout).isShown());
        // In edit mode the footer is hidden while the edit bar shows; the footer is what opens the
        // other-albums screen.
        assertFalse(photos.getView().findViewById(R.id.footer_layout).isShown());
    }

    private void waitForCount(int count) throws InterruptedException {
        // Runs at most 200 idle rounds, stopping once an adapter exists and its count matches; a
        // null adapter keeps the loop going instead of failing.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++) {
            MyPhoneMedia.idle();
        }
        // If the loop ran out, this fails with the last count; if the adapter is still null, it
        // throws instead.
        assertEquals(count, grid.getAdapter().getCount());
    }

    private String path(int position) {
        // Each grid item is a PlayListItemInfo whose node data is the absolute file path, so it
        // compares directly with File.getAbsolutePath.
        return ((PlayListItemInfo) grid.getAdapter().getItem(position)).getItemNode().getData();
    }

    @Test
    public void gridShowsNewestFirstAndTapOpensTheImagePlayer() {
        // Newest first: c.jpg sits at position 0 and a.jpg at position 2, so the order is c, b, a.
        assertEquals(new File(media.camera, "c.jpg").getAbsolutePath(), path(0));
        assertEquals(new File(media.camera, "a.jpg").getAbsolutePath(), path(2));
        // the board over each thumbnail lets its picture show
        View board = grid.getChildAt(0).findViewById(R.id.imgdetail_board);
        // Reads the alpha of the background ColorDrawable; the cast fails if the board uses any
        // other drawable type.
        assertEquals(0, android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) board.getBackground()).getColor()));

        Touch.tap(grid.getChildAt(1));
        MyPhoneMedia.idleFor(500);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePlayerActivity.class.getName(), next.getComponent().getClassName());
        // Tapping position 1 passes that index as PLAY_INDEX, so the player opens on b.jpg; the -1
        // default would show a missing extra.
        assertEquals(1, next.getIntExtra("PLAY_INDEX", -1));
        // The chosen device id travels as a String, and it is "-1" when playing from this tab.
        assertEquals("-1", next.getStringExtra("CHOICED_DEVICE_ID"));
    }

    @Test
    public void deletingASelectedPhotoRemovesFileAndRow() throws Exception {
        // pressFirst selects c.jpg, the newest photo at position 0.
        pressFirst();
        Touch.tap(photos.getView().findViewById(R.id.edit_delete_rl));
        // The confirmation dialog's right button confirms the delete.
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn));

        File c = new File(media.camera, "c.jpg");
        // Deletion completes off the main thread, so this idles up to 200 rounds until the file is
        // gone.
        for (int i = 0; i < 200 && c.exists(); i++) {
            MyPhoneMedia.idle();
        }
        assertFalse(c.exists());
        waitForCount(2);
        // Checks the media provider's row count as well as the grid, so the image row left the
        // store too.
        assertEquals(2, media.count("content://media/external/images/media"));
    }

    @Test
    public void selectAllSharesEveryPhotoThroughTheChooser() {
        pressFirst();
        // Select-all adds the other two photos to the one the long press selected, giving three.
        Touch.tap(photos.getView().findViewById(R.id.edit_select_rl));
        Touch.tap(photos.getView().findViewById(R.id.edit_share_rl));
        // Sharing starts without any idling and wraps an ACTION_SEND_MULTIPLE intent in a chooser.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        java.util.ArrayList<android.net.Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one stream URI per selected photo, so three after select-all.
        assertEquals(3, uris.size());
    }

    @Test
    public void deleteWithNothingSelectedOnlyShowsTheNotice() {
        // Set before any action so the toast checked at the end can appear.
        MyPhoneMedia.appInForeground();
        pressFirst();
        MyPhoneMedia.idleFor(500);
        // A second tap on the selected photo in edit mode deselects it, leaving nothing selected
        // while edit mode stays on.
        Touch.tap(grid.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        Touch.tap(photos.getView().findViewById(R.id.edit_delete_rl));
        MyPhoneMedia.idle();
        // With nothing selected, delete shows the no_selected_file toast, and no confirmation
        // dialog is involved.
        assertEquals(home.getString(R.string.no_selected_file), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(media.camera, "c.jpg").exists());
        // The provider still holds all three image rows from setup.
        assertEquals(3, media.count("content://media/external/images/media"));
    }

    @Test
    public void otherAlbumsListsTheAlbumsAndATapOpensOne() throws Exception {
        // Adds a second folder under the media root with two 4096-byte files; only this folder
        // should appear as an other album.
        File trip = new File(media.root, "Pictures/Trip");
        trip.mkdirs();
        for (String name : new String[] { "d.jpg", "e.jpg" }) {
            java.nio.file.Files.write(new File(trip, name).toPath(), new byte[4096]);
        }
        // Scanning registers the new files with the media provider, so the album list can find
        // them.
        media.provider.scan(trip);

        // The footer records an intent for OtherAlbumActivity, and the test builds that activity
        // itself from the recorded intent.
        Touch.tap(photos.getView().findViewById(R.id.footer_layout));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherAlbumActivity.class.getName(), open.getComponent().getClassName());
        OtherAlbumActivity albums = Robolectric.buildActivity(OtherAlbumActivity.class, open).setup().get();
        MyPhoneMedia.idleFor(500);
        android.widget.ListView list = (android.widget.ListView) albums.findViewById(R.id.listview_other_album);
        // Only the new folder is listed, as one row named after its folder.
        assertEquals(1, list.getAdapter().getCount());
        android.widget.TextView name = (android.widget.TextView) list.getChildAt(0).findViewById(R.id.textview_other_album_name);
        assertTrue(name.isShown());
        assertEquals("Trip", name.getText().toString());

        Touch.tap(list.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        GridView photosOfAlbum = (GridView) albums.findViewById(R.id.gridview_other_photo);
        assertTrue(photosOfAlbum.isShown());
        // Tapping an album swaps the list for that album's photo grid in the same activity, titled
        // with the folder name.
        assertFalse(list.isShown());
        assertEquals(2, photosOfAlbum.getAdapter().getCount());
        assertEquals("Trip", ((android.widget.TextView) albums.findViewById(R.id.other_album_topbar_title)).getText().toString());
    }
}
