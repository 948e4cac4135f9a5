package com.huawei.android.ttshare.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Test helper of the DLNA jobs: names the stand-in devices of the DLNA SDK stand-in, puts Wi-Fi up,
 * binds the player service the way MediaPlayerManager does, makes phone media files.
 */
final class DlnaTestLan {

    private DlnaTestLan() {
    }

    /** The stand-in devices on the LAN, as DlnaUniswitch reads them ("DMR|name;DMS|name|folder"). */
    static void devices(String entries) {
        if (entries == null) {
            System.clearProperty(DlnaUniswitch.PROP_DEVICES);
        } else {
            System.setProperty(DlnaUniswitch.PROP_DEVICES, entries);
        }
    }

    /**
     * Clears what earlier tests left in the process-wide managers, then runs what
     * DlnaApplication.onCreate left on the main looper. It bound PlayerService, and Robolectric
     * answers a bind with no binder until told one: the app's connection throws on it.
     */
    static void appStarted() throws Exception {
        // ListenerManager lives as long as the process: drop listeners that earlier tests' screens
        // left registered
        Field listeners = ListenerManager.class.getDeclaredField("instance");
        listeners.setAccessible(true);
        listeners.set(null, null);
        reset();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Leaves no stack, devices or player service behind for the next test. */
    static void reset() {
        devices(null);
        if (GlobalVariables.getDlnaServiceBooted()) {
            DLNAServiceManager.stopDLNAService();
        }
        DlnaUniswitch.getInstance().dlnaApiStackDestroy();
        GlobalVariables.setDlnaServiceBooted(false);
        GlobalVariables.setLastPushDMR(-1);
        DeviceManager.setDefault(null);
        WifiStateManager.destroyInstance();
        MediaPlayerManager.destroyInstance();
    }

    static void wifiUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiStateManager.destroyInstance();
    }

    /** Starts the DLNA stack as the app does when Wi-Fi connects, and waits for the devices. */
    static void startDlnaAndFind(final int devices) throws Exception {
        wifiUp();
        if (DLNAServiceManager.startDLNAService(true) != 0) {
            throw new AssertionError("DLNA stack did not start");
        }
        DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceManager.getInstance().getDeviceMap().size() == devices;
            }
        }, 10000);
    }

    /**
     * The PlayerService that MediaPlayerManager.init starts and binds (Robolectric hands the
     * service's own binder to the connection).
     */
    /** The app's MediaPlayerManager binds the real PlayerService (robolectric.bindRealServices). */
    static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        MediaPlayerManager.destroyInstance();
        MediaPlayerManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song file on the phone that the phone's MediaPlayer and the renderers can play. */
    static PlayListItemInfo song(File dir, String name, int durationMs) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[64]);
        out.close();
        String path = f.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(Uri.encode(path))), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        DLNAMediaInfo node = DLNAMediaInfo.getInstance("audio");
        node.setData(path);
        node.setName(name);
        node.setTitle(name);
        return DLNAInfoUtil.convert(node);
    }

    /**
     * The phone's platform player (Robolectric's) plays each of these addresses that it can fetch,
     * for ms.
     */
    static void servedMediaPlays(List<PlayListItemInfo> items, int ms) throws IOException {
        for (PlayListItemInfo item : items) {
            String url = item.getItemNode().getData();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("HEAD");
            if (c.getResponseCode() == 200) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse(Uri.encode(url))), new ShadowMediaPlayer.MediaInfo(ms, 0));
            }
        }
    }

    /**
     * Runs the main looper until cond holds or ms (real time) have passed; a list that another thread
     * changes while cond reads it (broadcasts sent from the app's threads) is read again.
     */
    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.nanoTime() + ms * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                if (cond.call()) {
                    return true;
                }
            } catch (java.util.ConcurrentModificationException e) {
                // read again in the next round
            }
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    static int countBroadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }
}
