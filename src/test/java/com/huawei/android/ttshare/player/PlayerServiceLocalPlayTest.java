/*
 * Plays songs on the phone through MediaPlayerManager and the bound PlayerService, always under
 * the device key "-1" used for the phone. Two songs in a temporary folder play in order: next
 * moves the index to 1 and broadcasts that index, and pause changes the reported state. A media
 * type with no player answers -101, and the list can be edited before anything plays. Unbinding
 * every connection ends the last phone MediaPlayer and leaves no Wi-Fi supplicant receiver
 * registered. Each test runs between DlnaTestLan.appStarted and DlnaTestLan.reset, and polls with
 * DlnaTestLan.waitFor because playback changes state on other threads.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.android.ttshare.info.PlayListItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application's MediaPlayerManager binds PlayerService; local songs play on the phone
 * through LocalAudioPlayer / AndroidMediaPlayer, with the play list, next and the broadcasts that
 * the player screens listen to.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceLocalPlayTest {
    /**
     * Each test gets its own root folder for the song files, and the folder is deleted after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
    }

    @After
    public void tearDown() {
        DlnaTestLan.reset();
    }

    @Test
    public void localSongsPlayInOrderThroughThePlayerService() throws Exception {
        DlnaTestLan.bindPlayerService();
        // Binding is expected to start the service exactly once.
        assertEquals(1, DlnaTestLan.countBroadcasts("PLAYER_SERVICE_START"));

        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "one.mp3", 200000));
        songs.add(DlnaTestLan.song(tmp.getRoot(), "two.mp3", 200000));
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // A return of 0 means the list was accepted; the third argument, 0, is the starting index.
        assertEquals(0, manager.setPlaylist(1, "-1", 0, songs));
        manager.play(0, 2, "-1");
        // play returns before the player is ready, so the test polls up to 10 s for state 2
        // instead of asserting at once.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, "-1") == 2, 10000));
        assertTrue(DlnaTestLan.countBroadcasts("PLAY_STATE_CHANGE_LOCAL_AUDIO") > 0);

        manager.playNext(2, "-1");
        // Both conditions are checked in one poll: index 1 is "two.mp3", and the state must be
        // back to 2 after the switch.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getCurrentPlayingIndex(2, "-1") == 1
                && manager.getPlayState(2, "-1") == 2, 10000));
        assertTrue(DlnaTestLan.waitFor(
                () -> DlnaTestLan.countBroadcasts("PLAY_ITEM_CHANGE_LOCAL_AUDIO") > 0, 2000));
        // The item-change broadcast carries the new index in BROADCAST_EXTRA_INFO, so the second
        // song gives 1; a missing extra would read as the default -1.
        assertEquals(1, DlnaTestLan.lastBroadcast("PLAY_ITEM_CHANGE_LOCAL_AUDIO")
                .getIntExtra("BROADCAST_EXTRA_INFO", -1));

        manager.pause(2, "-1");
        // After pause the reported state drops from 2 to 1.
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, "-1") == 1, 10000));
    }

    @Test
    public void askingForATypeWithoutAPlayerAnswersNoSuchPlayer() {
        DlnaTestLan.bindPlayerService();
        // there is no local image player: -101 instead of a NullPointerException
        assertEquals(-101, MediaPlayerManager.getInstance().getDuration(1, "-1"));
        // Volume takes the same path as duration, so the same -101 answer is expected.
        assertEquals(-101, MediaPlayerManager.getInstance().getVolume(1, "-1"));
    }

    @Test
    public void theListChangesAndASeekFailsBeforeAnythingPlays() throws Exception {
        DlnaTestLan.bindPlayerService();
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "one.mp3", 200000));
        songs.add(DlnaTestLan.song(tmp.getRoot(), "two.mp3", 200000));
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        manager.setPlaylist(1, "-1", 0, songs);
        // nothing has played yet
        assertEquals(0, manager.updatePlayList("-1", new ArrayList<PlayListItemInfo>(songs)));
        // Removing the second song (subList(1, 2) holds only "two.mp3") also returns 0 while
        // nothing plays.
        assertEquals(0, manager.deletePlaylist("-1", songs.subList(1, 2)));
        // there is no phone player to seek yet: the failed seek's target is not the position
        manager.seekTo(5000, 2, "-1");
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayingPosition(2, "-1") != 5000, 5000));
    }

    @Test
    public void destroyingThePlayerServiceStopsTheSongAndLeavesNoReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<ShadowMediaPlayer> phonePlayers = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created after this point adds its shadow here, so the last entry is
        // the player that played the song.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> phonePlayers.add(shadow));
        DlnaTestLan.bindPlayerService();
        List<PlayListItemInfo> songs = new ArrayList<PlayListItemInfo>();
        songs.add(DlnaTestLan.song(tmp.getRoot(), "one.mp3", 200000));
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        manager.setPlaylist(1, "-1", 0, songs);
        manager.play(0, 2, "-1");
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(2, "-1") == 2, 10000));

        // the service's last client goes away: the system destroys it
        for (ServiceConnection connection
                : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
            // The loop walks a copy taken before unbinding, because unbindService changes the
            // shadow's list of bound connections.
            app.unbindService(connection);
        }
        // Idling the main looper lets the unbind and the service's destruction run before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // END is the MediaPlayer state reached after release().
        assertEquals(ShadowMediaPlayer.State.END,
                phonePlayers.get(phonePlayers.size() - 1).getState());
        // With the service gone, no receiver may still be registered for the supplicant connection
        // action.
        assertTrue(shadowOf(app).getReceiversForIntent(
                new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)).isEmpty());
    }
}
