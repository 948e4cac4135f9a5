/*
 * Pushes phone media to a renderer through MediaPlayerManager and the player screens, then checks
 * the renderer side directly through the DlnaUniswitch singleton: its transport state, track URI,
 * relative time and volume. Each test declares its renderers with DlnaTestLan.devices, waits for
 * them to be found, and binds the player service. It then drives the UI with Touch taps, finger
 * events on bars or a long-press drag, and polls with DlnaTestLan.waitFor, because control and the
 * sync back to the phone run on other threads. The player's device key is a renderer's ID as a
 * string, with "-1" for the phone. A MusicPlayerActivity kept in musicPlayer is torn down before
 * DlnaTestLan.reset.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.OtherAlbumActivity;
import com.huawei.android.ttshare.ui.fragment.FolderMusicListActivity;
import com.huawei.android.ttshare.ui.vo.MusicFolderVO;
import com.huawei.android.ttshare.ui.vo.MusicVO;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.multiscreen.ThreadSleepSystemClock;
import com.huawei.multiscreen.Touch;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A phone song pushed to a renderer from the music player by touch (stop local, hand the
 * play list to the renderer's player, play) goes RemoteAudioPlayer -> DLNAAudioPlayer ->
 * SyncWorkerManager / AVTransportImpl -> DlnaUniswitch; the phone controls the renderer, the sync
 * workers bring its position and volume back, another sender shows as preempted, and pulling back
 * plays on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assertions read and set renderer state through the instance returned by
     * DlnaUniswitch.getInstance(), so they see the results of the app's commands.
     */
    private final DlnaUniswitch sdk = DlnaUniswitch.getInstance();

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
    }

    /**
     * Only tests that build a music player set this; tearDown pauses, stops and destroys it.
     */
    private ActivityController<MusicPlayerActivity> musicPlayer;

    @After
    public void tearDown() {
        if (musicPlayer != null) {
            // The activity lifecycle is ended before the reset so that the screen does not outlive
            // the test.
            musicPlayer.pause().stop().destroy();
        }
        DlnaTestLan.reset();
    }

    /**
     * Scans the DMR map from DeviceManager for a matching friendly name and returns the first
     * match in the map's iteration order. If no name matches, it throws AssertionError, which
     * fails the test.
     */
    private int renderer(String name) {
        for (Device d : DeviceManager.getInstance().getDeviceDMRMap().values()) {
            if (name.equals(d.getFriendlyName())) {
                return d.getDeviceID();
            }
        }
        throw new AssertionError(name + " not found");
    }

    @Test
    public void pushedSongIsControlledFromThePhoneAndComesBack() throws Exception {
        // Two renderers are declared, separated by ';', each as type|friendly name; the count
        // passed to startDlnaAndFind matches them.
        DlnaTestLan.devices("DMR|Living Room TV;DMR|Bedroom TV");
        DlnaTestLan.startDlnaAndFind(2);
        DlnaTestLan.bindPlayerService();
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "song.mp3", 240000));
        // The list is set under "-1" before the screen opens, so the music player starts index 0
        // on the phone.
        manager.setPlaylist(1, "-1", 0, songs);
        musicPlayer = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent()
                .putExtra("PLAY_INDEX", 0).putExtra("CHOICED_DEVICE_ID", "-1")).setup();
        MusicPlayerActivity player = musicPlayer.get();
        // push: the beam button lists the two renderers, a tap on one plays there
        Touch.tap(player.findViewById(R.id.btn_control_beam));
        // The chooser comes from the latest popup window, and idling the main looper fills its
        // rows before they are scanned.
        ListView chooser = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dmr_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Only a row whose text equals "Living Room TV" is tapped. If none matches, nothing is
        // tapped and the first wait below fails after 10 s.
        for (int i = 0; i < chooser.getChildCount(); i++) {
            Button row = (Button) chooser.getChildAt(i).findViewById(R.id.item_device);
            if ("Living Room TV".equals(row.getText().toString())) {
                Touch.tap(row);
                break;
            }
        }
        // From here on, state and position are read under the renderer's ID string instead of
        // "-1".
        final int tv = renderer("Living Room TV");
        final String dmr = String.valueOf(tv);
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, dmr) == 2, 10000));
        assertEquals(DlnaTransportStateEnum.PLAYING, sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState());
        assertTrue(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().endsWith("/song.mp3"));
        // The other renderer must still be NO_MEDIA_PRESENT, which shows the push went only to the
        // tapped one.
        assertEquals(DlnaTransportStateEnum.NO_MEDIA_PRESENT,
                sdk.dlnaApiDmcGetTransportInfo(renderer("Bedroom TV"), 0).getTranState());

        // the renderer plays on; the phone shows its position
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(2, dmr) >= 2000, 10000));

        // The same play/pause button pauses the renderer. Both sides are checked: the renderer's
        // PAUSED_PLAYBACK, and the phone's state 1 after the sync brings it back.
        Touch.tap(player.findViewById(R.id.btn_control_play_or_pause));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PAUSED_PLAYBACK, 10000));
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, dmr) == 1, 10000));
        // 60000 ms is one minute, so the renderer's RelTime reads "0:01:00" in H:MM:SS.
        manager.seekTo(60000, 2, dmr);
        assertTrue(DlnaTestLan.waitFor(
                () -> "0:01:00".equals(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getRelTime()), 10000));
        Touch.tap(player.findViewById(R.id.btn_control_play_or_pause));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        // The value 30 is checked twice: once as it reads on the renderer, and once in the
        // AUDIO_DMR_VOLUME_UPDATE broadcast that the sync sends back to the phone.
        manager.setVolume(30, 2, dmr);
        assertTrue(DlnaTestLan.waitFor(() -> DlnaTestLan.countBroadcasts("AUDIO_DMR_VOLUME_UPDATE") > 0, 10000));
        assertEquals(30, sdk.dlnaApiDmcGetVolume(tv, 0, 6).getCurrentVolume());
        assertEquals(30, DlnaTestLan.lastBroadcast("AUDIO_DMR_VOLUME_UPDATE").getIntExtra("BROADCAST_EXTRA_INFO", -1));

        // pull back to the phone
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Broadcasts are cleared just before this second beam tap, which pulls back, so the poll
        // below only sees PLAY_STATE_CHANGE_LOCAL_AUDIO intents sent after the pull.
        Touch.tap(player.findViewById(R.id.btn_control_beam));
        // the phone plays it (Robolectric's clock, moved on by threads' SystemClock.sleep, soon ends it)
        assertTrue(DlnaTestLan.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(i.getAction())
                        && i.getIntExtra("BROADCAST_EXTRA_INFO", -1) == 2), 10000));
        // After the pull back, the renderer's transport must end STOPPED.
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.STOPPED, 10000));
    }

    @Test
    // the bar hides 5 s after it shows: background sleeps must not race the paused clock past that
    @Config(shadows = ThreadSleepSystemClock.class)
    public void volumeBarDraggedUpThenDownSetsTheRenderersVolumeAndFollowsIt() throws Exception {
        // A single renderer is declared here, so startDlnaAndFind gets 1.
        DlnaTestLan.devices("DMR|Living Room TV");
        DlnaTestLan.startDlnaAndFind(1);
        DlnaTestLan.bindPlayerService();
        final int tv = renderer("Living Room TV");
        final String dmr = String.valueOf(tv);
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "song.mp3", 240000));
        // The list is set directly under the renderer's key, so the opened player plays on the TV
        // without going through the beam chooser.
        MediaPlayerManager.getInstance().setPlaylist(1, dmr, 0, songs);
        musicPlayer = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent()
                .putExtra("PLAY_INDEX", 0).putExtra("CHOICED_DEVICE_ID", dmr)).setup();
        MusicPlayerActivity player = musicPlayer.get();
        // Playback on the renderer must be running before the volume control is used.
        assertTrue(DlnaTestLan.waitFor(() -> MediaPlayerManager.getInstance().getPlayState(2, dmr) == 2, 10000));

        Touch.tap(player.findViewById(R.id.btn_control_volume));
        final android.widget.SeekBar bar = (android.widget.SeekBar) player.findViewById(R.id.volume_control_bar);
        // the finger goes down high on the bar: the renderer turns up while it is held
        Touch.finger(bar, MotionEvent.ACTION_DOWN, 0.1f);
        // The poll needs the renderer above 80 and the bar's progress equal to the renderer's
        // volume at the same moment.
        assertTrue(DlnaTestLan.waitFor(() -> volume(tv) > 80 && bar.getProgress() == volume(tv), 10000));
        // then slides down and lifts
        Touch.finger(bar, MotionEvent.ACTION_MOVE, 0.5f);
        // The finger moves to 0.5 and lifts at 0.8, further down the bar, so the final volume must
        // fall below 30 and the bar must again match it.
        Touch.finger(bar, MotionEvent.ACTION_UP, 0.8f);
        assertTrue(DlnaTestLan.waitFor(() -> volume(tv) < 30 && bar.getProgress() == volume(tv), 10000));
        // the TV's own remote turns it up: the phone's bar follows
        sdk.dlnaApiDmcSetVolume(tv, 0, 6, 55);
        // The change was made on the renderer, so the bar can only reach 55 by following it.
        assertTrue(DlnaTestLan.waitFor(() -> bar.getProgress() == 55, 10000));
        // pulled back, so that the renderer's watch stops with this test
        Touch.tap(player.findViewById(R.id.btn_control_beam));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.STOPPED, 10000));
    }

    /**
     * Reads the renderer's current volume with the same arguments, 0 and 6, that the other volume
     * reads in this class use.
     */
    private int volume(int tv) {
        return sdk.dlnaApiDmcGetVolume(tv, 0, 6).getCurrentVolume();
    }

    @Test
    public void anotherSenderTakingTheRendererShowsAsPreempted() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV");
        DlnaTestLan.startDlnaAndFind(1);
        DlnaTestLan.bindPlayerService();
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "song.mp3", 240000));
        final int tv = renderer("Living Room TV");
        final String dmr = String.valueOf(tv);
        manager.setPlaylist(1, dmr, 0, songs);
        manager.play(0, 2, dmr);
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, dmr) == 2, 10000));

        // SystemClock.sleep moves the Robolectric clock 7 s ahead before the other sender takes
        // the renderer.
        SystemClock.sleep(7000);
        // A second sender sets its own URI and plays it; both SDK calls must return 0 before the
        // preempted broadcast is awaited.
        assertEquals(0, sdk.dlnaApiDMCSendSetTransportUri(tv, 0, "http://other-sender.invalid/other.mp3",
                "<DIDL-Lite><item><dc:title>other</dc:title></item></DIDL-Lite>"));
        assertEquals(0, sdk.dlnaApiDMCSendPlay(tv, 0, "1"));
        // This wait allows 20 s, twice the others.
        assertTrue(DlnaTestLan.waitFor(() -> DlnaTestLan.countBroadcasts("AUDIO_DMR_PREEMPTED") > 0, 20000));
    }

    @Test
    public void deprecatedPushNamesTheRendererUnderTheKeyThePlayersRead() throws Exception {
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "song.mp3", 240000));
        // No discovery and no binding happen here; only the intent of the started activity is
        // checked.
        MediaPlayerManager.getInstance().setMusicList(songs, 0);

        MediaPlayerManager.getInstance().pushToDMR(3);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        // 3 is passed as a plain device ID, and the intent must carry it as the string "3" under
        // CHOICED_DEVICE_ID, the key the other tests use to open MusicPlayerActivity.
        assertEquals("3", started.getStringExtra("CHOICED_DEVICE_ID"));
    }

    @Test
    public void photoPushedFromTheImagePlayerShowsOnTheRenderer() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV");
        DlnaTestLan.startDlnaAndFind(1);
        DlnaTestLan.bindPlayerService();
        File photo = tmp.newFile("photo.jpg");
        // An empty file becomes an "image" node and is converted into the PlayListItemInfo given
        // to setPlaylist.
        DLNAMediaInfo node = DLNAMediaInfo.getInstance("image");
        node.setData(photo.getAbsolutePath());
        node.setName("photo.jpg");
        List<PlayListItemInfo> photos = new ArrayList<PlayListItemInfo>();
        photos.add(DLNAInfoUtil.convert(node));
        final int tv = renderer("Living Room TV");

        // ImagePlayerActivity's push
        MediaPlayerManager.getInstance().setPlaylist(1, String.valueOf(tv), 0, photos);
        MediaPlayerManager.getInstance().play(0);
        MediaPlayerManager.getInstance().setSlidingInterval(5);
        MediaPlayerManager.getInstance().setAutoNext(false);

        // The push counts as done once the renderer plays and its track URI ends in "/photo.jpg".
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        assertTrue(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().endsWith("/photo.jpg"));
    }

    @Test
    public void songDraggedUpOntoTheTvAnimatesAndPlaysOnTheRendererThroughTheMusicPlayer() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV;DMR|Bedroom TV");
        DlnaTestLan.startDlnaAndFind(2);
        DlnaTestLan.bindPlayerService();
        List<MusicVO> songs = new ArrayList<MusicVO>();
        for (String name : new String[] {"first.mp3", "second.mp3"}) {
            MusicVO song = new MusicVO();
            song.setData(DlnaTestLan.song(tmp.getRoot(), name, 240000).getItemNode().getData());
            song.setTitle(name);
            songs.add(song);
        }
        MusicFolderVO folder = new MusicFolderVO();
        folder.setName("Music");
        folder.setDisplay("Music");
        folder.setMusicChilds(songs);
        final int tv = renderer("Bedroom TV");
        // The last pushed renderer is set to the Bedroom TV, and the checks below look at that
        // renderer.
        GlobalVariables.setLastPushDMR(tv);
        FolderMusicListActivity list = Robolectric.buildActivity(FolderMusicListActivity.class,
                new Intent().putExtra("folderInfo", folder)).setup().get();
        // Idling lays out the list rows; child 1 is the second song, "second.mp3".
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) list.findViewById(R.id.listview_music_list)).getChildAt(1);

        // a long press on the second song, then the finger goes up the screen to the TV
        dragUpOntoTheTv(row, () -> {
            PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ImageView tvIcon = (ImageView) hint.getContentView().findViewById(R.id.push_tv_image_animation);
            assertTrue(((AnimationDrawable) tvIcon.getBackground()).isRunning());
        });

        // Robolectric records a started activity but does not launch it, so the test builds
        // MusicPlayerActivity from that intent itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        musicPlayer = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup();
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        // The renderer plays the dragged row's song, not the first one.
        assertTrue(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().endsWith("/second.mp3"));
    }

    @Test
    public void photoHeldInAnotherAlbumIsDraggedOntoTheTvAndShownThere() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV");
        DlnaTestLan.startDlnaAndFind(1);
        DlnaTestLan.bindPlayerService();
        File trip = new File(tmp.getRoot(), "Pictures/Trip");
        trip.mkdirs();
        // A 4096-byte file d.jpg is written under Pictures/Trip in the temporary root, to be
        // listed as an album photo.
        java.nio.file.Files.write(new File(trip, "d.jpg").toPath(), new byte[4096]);
        // The media folder property is set before the content provider is registered on the next
        // line.
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, tmp.getRoot().getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        OtherAlbumActivity albums = Robolectric.buildActivity(OtherAlbumActivity.class).setup().get();
        // The first 500 ms idle lets the album list fill before album 0 is tapped; the second lets
        // its photo grid fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.tap(((ListView) albums.findViewById(R.id.listview_other_album)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Nothing is checked during the hold here, so an empty runnable is passed.
        dragUpOntoTheTv(((GridView) albums.findViewById(R.id.gridview_other_photo)).getChildAt(0), () -> { });

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A dropped photo must open ImagePlayerActivity, which is then built from the same intent.
        assertEquals(ImagePlayerActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ImagePlayerActivity.class, started).setup();
        final int tv = renderer("Living Room TV");
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        assertTrue(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().endsWith("/d.jpg"));
    }

    /** A long press on the item, then (while held) the finger goes up the screen to the TV and lets go. */
    private static void dragUpOntoTheTv(View item, Runnable whileHeld) {
        // The gesture starts at the centre of the item in window coordinates.
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f;
        float y = at[1] + item.getHeight() / 2f;
        View root = item.getRootView();
        // Every event shares this down time as the start of the gesture; later events take the
        // current uptime as their event time.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 700 ms hold runs past Android's default long-press timeout of 500 ms, so the press
        // counts as long before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        whileHeld.run();
        // The finger moves to half the starting height, then lifts at y = 1, at the top of the
        // window.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1, 0));
        // A 1 s idle lets the drop finish and the next activity be started before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
