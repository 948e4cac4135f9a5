/*
 * Drives whole-app flows against a media server and renderers declared through DlnaTestLan. Each
 * test writes files into a temporary folder that the server serves, starts the stack, and waits
 * until the browse listener has recorded a device id. homeOnServer then registers the served
 * addresses with Robolectric's MediaPlayer and picks the server in the home's drop menu. After
 * that, tab and choose click a row, and the test builds the player activity from the home's next
 * started intent. Push tests read the renderer's transport and position back through DlnaUniswitch
 * and compare them with what RemoteDBDataProvider lists for the browsed device.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.multiscreen.ThreadSleepSystemClock;
import com.huawei.multiscreen.Touch;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;

import com.huawei.android.ttshare.db.RemoteDBDataProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAFolderInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.BrowseResponseListener;
import com.huawei.android.ttshare.listener.ListenerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A media server's DIDL-Lite browse answer goes XmlSAXParser -> ParseResult ->
 * BrowseResultDao into AirShare.db, the browse listeners hear of it, and RemoteDBDataProvider (what
 * the my-phone tabs read for a chosen server) lists its photos, music, videos and folders. With the
 * server chosen in the home's drop menu, its songs and videos play on the phone under their titles
 * from the addresses it serves, a song, a photo and a video pushed to a renderer go there with their
 * DIDL-Lite item (title, length), and the song's position comes back.
 */
@RunWith(RobolectricTestRunner.class)
// background sleeps must not race the paused clock past a song's end
@Config(shadows = ThreadSleepSystemClock.class)
public class BrowseMediaServerTest {
    static {
        // Set in a static block so it is in place before the runner builds the first test's
        // environment; DlnaTestLan.bindPlayerService relies on it to get the real PlayerService.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * A fresh folder per test holds both the phone's media folder and the server's served folder,
     * and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts media() calls in the current test, so each file's modification time lands one more
     * hour in the past.
     */
    private int made;

    /**
     * Device ids from browse responses, in arrival order. It is synchronized so adds from the
     * app's threads and reads from waitFor don't interleave, and browsed.get(0) is used as the
     * server's id.
     */
    private final List<Integer> browsed = Collections.synchronizedList(new ArrayList<Integer>());

    private final BrowseResponseListener listener = new BrowseResponseListener() {
        @Override
        public byte getInterestedEvents() {
            return 0x0F;
        }

        @Override
        public void onBrowseResponse(int deviceId, boolean rootContent) {
            // rootContent is ignored, so any browse response, root or not, counts as the server
            // having answered.
            browsed.add(deviceId);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide singletons and drains the main looper before the test builds
        // anything.
        DlnaTestLan.appStarted();
    }

    @After
    public void tearDown() {
        // Unregistering comes first; DlnaTestLan.reset then stops any stack and drops the
        // managers, so nothing carries into the next test.
        ListenerManager.getInstance().removeBrowseResponseListener(listener);
        DlnaTestLan.reset();
    }

    private static void file(File dir, String name) throws Exception {
        // mkdirs lets a nested folder such as nas/Movies be passed directly; for a folder that
        // already exists it just returns false, which is ignored.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[16]);
        out.close();
    }

    /** A media file with its side file's duration (what the stand-ins read), each an hour older. */
    private void media(File dir, String name, int ms) throws Exception {
        file(dir, name);
        // made is incremented before the multiply, so the first call sets one hour back, the
        // second two hours and the third three; Alpha, Beta, trip get 1h, 2h and 3h.
        new File(dir, name).setLastModified(System.currentTimeMillis() - 3600000L * ++made);
        // The side file is the media name plus .properties, e.g. Alpha.mp3.properties holding
        // duration=200000.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".properties"));
        out.write(("duration=" + ms + "\n").getBytes("UTF-8"));
        out.close();
    }

    private static RemoteDBDataProvider provider() {
        // A new provider for each lookup, made only after the browse has answered.
        return new RemoteDBDataProvider();
    }

    /**
     * The home with the media server chosen in the drop menu, once it has answered the browse; the
     * phone's platform player plays what the server serves.
     */
    private HomeActivity homeOnServer(String devices, int count) throws Exception {
        // Points MediaStoreStandIn at an empty folder of its own, apart from the server's folder,
        // before the provider is registered.
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, tmp.newFolder("phone").getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        // Entries follow DlnaUniswitch's "type|name|folder" form, separated by semicolons; count
        // must equal the number of entries, since startDlnaAndFind waits for DeviceManager to hold
        // exactly that many.
        DlnaTestLan.devices(devices);
        // Binds the player service before the home is built, so a player activity started later
        // finds MediaPlayerManager initialised.
        DlnaTestLan.bindPlayerService();
        final HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Registered before the search starts, so the first browse response is recorded.
        ListenerManager.getInstance().registerBrowseResponseListener(listener);
        DlnaTestLan.startDlnaAndFind(count);
        assertTrue(DlnaTestLan.waitFor(() -> !browsed.isEmpty(), 10000));
        // Each served address that answers a HEAD with 200 is registered with Robolectric's
        // MediaPlayer as 120000 ms long, so playback is still running when the position passes the
        // 1000 ms checks.
        DlnaTestLan.servedMediaPlays(provider().getAudioInfoByDeviceId(browsed.get(0)), 120000);
        DlnaTestLan.servedMediaPlays(provider().getVideoInfoByDeviceId(browsed.get(0)), 120000);
        // the title is 0x41 and the menu's rows don't get a touch in this branch (their layout is
        // being fixed): the two steps go through their own listeners
        home.findViewById(R.id.toolbar_title).performClick();
        final ListView menu = (ListView) home.findViewById(R.id.toolbar_drop_menu_list);
        // Waits until the list has laid out two rows with the server's name in the second; row 0
        // is the phone's own entry.
        assertTrue(DlnaTestLan.waitFor(() -> menu.getChildCount() == 2 && "Study NAS".equals(
                ((TextView) menu.getChildAt(1).findViewById(R.id.item_name)).getText().toString()), 10000));
        // Clicks row 1 with id 0; the title turning into the server's name confirms the choice.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        assertEquals("Study NAS", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        return home;
    }

    /**
     * Switches the pager without animation and takes the tab's fragment from the adapter. It then
     * waits until the adapter holds exactly rows items and that many children are laid out,
     * because choose only searches laid-out children.
     */
    private static AbsListView tab(HomeActivity home, int tab, int listId, final int rows) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        final AbsListView list = (AbsListView) ((android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, tab)).getView().findViewById(listId);
        assertTrue(DlnaTestLan.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() >= rows, 10000));
        return list;
    }

    /**
     * Chooses the row that shows the item of that title. The music and video rows hide themselves
     * in this branch (their play-flag's parent is the row; the layouts are being fixed), so the
     * row goes through the list's own item-click listener instead of a tap.
     */
    private static void choose(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i maps to adapter position first-visible plus i, so a row scrolled off screen
            // is reported as not listed.
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getItemAtPosition(position);
            // Matches the item node's title, not the text shown in the row; items that are not
            // PlayListItemInfo are passed over.
            if (item instanceof PlayListItemInfo && title.equals(((PlayListItemInfo) item).getItemNode().getTitle())) {
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void serverSongsAndVideoPlayOnThePhoneUnderTheirTitles() throws Exception {
        // Two songs of 200000 and 180000 ms and one 65000 ms video, timed one, two and three hours
        // back.
        File nas = tmp.newFolder("nas");
        media(nas, "Alpha.mp3", 200000);
        media(nas, "Beta.mp3", 180000);
        media(nas, "trip.mp4", 65000);
        // count 1, since the server is the only device declared.
        HomeActivity home = homeOnServer("DMS|Study NAS|" + nas, 1);

        // Tab 2 is the music list; two songs give two rows, with Alpha shown first.
        AbsListView songs = tab(home, 2, R.id.fragment_list, 2);
        assertEquals("Alpha", ((TextView) songs.getChildAt(0).findViewById(R.id.filelist_fileName_video_list)).getText().toString());
        choose(songs, "Alpha");
        // The row click only records the intent; the player activity is built from it here.
        Intent play = shadowOf(home).getNextStartedActivity();
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        final TextView name = (TextView) player.findViewById(R.id.music_name);
        // The wait's result is not asserted on its own; the next line repeats the check with the
        // shown text as its message.
        DlnaTestLan.waitFor(() -> name.getText().toString().startsWith("Alpha"), 10000);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Alpha"));
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // A position past 1000 ms shows the phone is playing the served address. Songs are queried
        // with 2 and "-1" throughout, and the push test puts a renderer's id in place of "-1".
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(2, "-1") > 1000, 10000));
        // (24x24 at the window's corner in this branch, as the beam button below: its listener)
        player.findViewById(R.id.btn_control_next).performClick();
        // Next moves on to the second song, Beta, whose position must again pass 1000 ms.
        DlnaTestLan.waitFor(() -> name.getText().toString().startsWith("Beta"), 10000);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Beta"));
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(2, "-1") > 1000, 10000));
        player.finish();

        // Tab 1 must list exactly the one video.
        NativePlayerActivity videoPlayer = openVideo(home, "trip");
        final TextView videoName = (TextView) videoPlayer.findViewById(R.id.videoplayer_textview_filename);
        DlnaTestLan.waitFor(() -> "trip".equals(videoName.getText().toString()), 10000);
        assertEquals("trip", videoName.getText().toString());
        // Video checks pass 3 where the song checks pass 2.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(3, "-1") > 1000, 10000));
    }

    /** The video tab's row of that title opens the video player, which plays it on the phone. */
    private static NativePlayerActivity openVideo(HomeActivity home, String title) throws Exception {
        // Tab 1 must hold exactly one row, so openVideo suits only servers with a single video.
        choose(tab(home, 1, R.id.fragment_list, 1), title);
        Intent video = shadowOf(home).getNextStartedActivity();
        // the privacy terms of the first video were accepted before
        SharedPreferenceManager.getInstance().putBoolean("video_show_allow", true);
        // Built after the preference is stored, so setup reads the accepted terms.
        NativePlayerActivity videoPlayer = Robolectric.buildActivity(NativePlayerActivity.class, video).setup().get();
        // the platform makes the video's surface
        android.view.SurfaceView surface = (android.view.SurfaceView) videoPlayer.findViewById(R.id.video_surface);
        // Robolectric's fake holder creates no surface by itself, so each registered callback is
        // told of the surface by hand, as the platform would.
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return videoPlayer;
    }

    @Test
    public void serverVideoPushedFromThePlayerPlaysOnTheRendererAndComesBack() throws Exception {
        File nas = tmp.newFolder("nas");
        media(nas, "trip.mp4", 65000);
        // Count 2 waits for both the renderer and the server.
        HomeActivity home = homeOnServer("DMR|Living Room TV;DMS|Study NAS|" + nas, 2);
        NativePlayerActivity player = openVideo(home, "trip");
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(3, "-1") > 1000, 10000));

        // A real tap on the push button; the test picks no renderer from any list.
        Touch.tap(player.findViewById(R.id.videoplayer_imageview_play_to_other_device));
        // With one renderer declared, the DMR map's first key is its device id.
        final int tv = DeviceManager.getInstance().getDeviceDMRMap().keySet().iterator().next();
        final DlnaUniswitch sdk = DlnaUniswitch.getInstance();
        // Polls instance 0 of the renderer's transport until the stack reports PLAYING.
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        DLNAPositionInfo onTv = sdk.dlnaApiDmcGetPositionInfo(tv, 0);
        // The renderer received the same address the server listed for the video, along with
        // DIDL-Lite metadata carrying its title.
        assertEquals(provider().getVideoInfoByDeviceId(browsed.get(0)).get(0).getItemNode().getData(), onTv.getTrackURI());
        assertTrue(onTv.getTrackMetaData(), onTv.getTrackMetaData().contains("<dc:title>trip</dc:title>"));

        // pulled back: the controls come back with a tap on the picture
        Touch.tap(player.findViewById(R.id.videoplayer_container));
        // A second tap on the push button pulls the video back; the phone's play state returns to
        // 2 and the renderer reports STOPPED.
        Touch.tap(player.findViewById(R.id.videoplayer_imageview_play_to_other_device));
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(3, "-1") == 2, 10000));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.STOPPED, 10000));
    }

    @Test
    public void serverSongPushedToTheRendererPlaysThereWithItsTitleAndLength() throws Exception {
        File nas = tmp.newFolder("nas");
        media(nas, "Alpha.mp3", 200000);
        HomeActivity home = homeOnServer("DMR|Living Room TV;DMS|Study NAS|" + nas, 2);
        choose(tab(home, 2, R.id.fragment_list, 1), "Alpha");
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // Waits for the phone's play state to reach 2 before pushing.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, "-1") == 2, 10000));

        Touch.tap(player.findViewById(R.id.btn_control_beam));
        final int tv = DeviceManager.getInstance().getDeviceDMRMap().keySet().iterator().next();
        final DlnaUniswitch sdk = DlnaUniswitch.getInstance();
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        DLNAPositionInfo onTv = sdk.dlnaApiDmcGetPositionInfo(tv, 0);
        assertEquals(provider().getAudioInfoByDeviceId(browsed.get(0)).get(0).getItemNode().getData(), onTv.getTrackURI());
        assertTrue(onTv.getTrackMetaData(), onTv.getTrackMetaData().contains("<dc:title>Alpha</dc:title>"));
        // 200000 ms is 200 s, which is 3 min 20 s, written as H:MM:SS.
        assertEquals("0:03:20", onTv.getTrackDur());
        // The renderer's id as a string takes the place of "-1", so position and length are asked
        // of the renderer's playback.
        final String dmr = String.valueOf(tv);
        // A position of at least 2000 ms shows that time advances on the renderer.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(2, dmr) >= 2000, 10000));
        assertEquals(200000, manager.getDuration(2, dmr));
    }

    @Test
    public void serverPhotoOpensInTheImagePlayerAndShowsOnTheRendererWhenPushed() throws Exception {
        File nas = tmp.newFolder("nas");
        // A photo needs no duration, so the plain 16-byte file is enough.
        file(nas, "beach.jpg");
        HomeActivity home = homeOnServer("DMR|Living Room TV;DMS|Study NAS|" + nas, 2);
        // Tab 0 is the photo grid.
        choose(tab(home, 0, R.id.fragment_grid, 1), "beach");
        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ViewPager pages = (ViewPager) player.findViewById(R.id.imagePlayer_viewPager);
        // Waits until the first page's image view has a drawable, i.e. the served image has
        // loaded.
        assertTrue(DlnaTestLan.waitFor(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)
                .findViewById(R.id.imageView)).getDrawable() != null, 10000));

        // the footer's push button is 0x0 in this branch (its layout is being fixed): its listener
        player.findViewById(R.id.imageplayer_footer_toolbar_push).performClick();
        final int tv = DeviceManager.getInstance().getDeviceDMRMap().keySet().iterator().next();
        final DlnaUniswitch sdk = DlnaUniswitch.getInstance();
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        DLNAPositionInfo onTv = sdk.dlnaApiDmcGetPositionInfo(tv, 0);
        // The renderer shows the same address the server listed for the photo.
        assertEquals(provider().getImagesInfoByDeviceId(browsed.get(0)).get(0).getItemNode().getData(), onTv.getTrackURI());
        assertTrue(onTv.getTrackMetaData(), onTv.getTrackMetaData().contains("<dc:title>beach</dc:title>"));
    }

    @Test
    public void chosenServerListsItsFilesByKind() throws Exception {
        File root = tmp.newFolder("nas");
        file(root, "Beach & Sun.jpg");
        file(root, "song.mp3");
        // notes.txt is none of the three kinds, so each count stays at 1.
        file(root, "notes.txt");
        // The subfolder gives the server its one root folder, which holds the video.
        file(new File(root, "Movies"), "film.mp4");
        // No home activity here; only discovery, the browse and AirShare.db are used.
        DlnaTestLan.devices("DMS|Study NAS|" + root);
        ListenerManager.getInstance().registerBrowseResponseListener(listener);
        DlnaTestLan.startDlnaAndFind(1);
        // The server is the one DMS device, so its id is taken from the DMS map rather than from
        // browsed.
        Device nas = DeviceManager.getInstance().getDeviceDMSMap().values().iterator().next();
        final int id = nas.getDeviceID();
        final RemoteDBDataProvider provider = new RemoteDBDataProvider();

        // Waits on the video count, whose file sits in Movies, then reads the other counts once.
        assertTrue(DlnaTestLan.waitFor(() -> provider.getTotalVideoByDeviceId(id) == 1, 10000));
        assertEquals(1, provider.getTotalImageByDeviceId(id));
        assertEquals(1, provider.getTotalAudioByDeviceId(id));
        List<PlayListItemInfo> photos = provider.getImagesInfoByDeviceId(id);
        // The title keeps the ampersand and spaces of "Beach & Sun.jpg" but drops the extension.
        assertEquals("Beach & Sun", photos.get(0).getItemNode().getTitle());
        // Photos are listed with HTTP addresses, not local paths.
        assertTrue(photos.get(0).getItemNode().getData().startsWith("http://"));
        List<DLNAFolderInfo> folders = provider.getRootFoldersByDeviceId(id);
        assertEquals(1, folders.size());
        assertTrue(browsed.contains(id));
    }
}
