package com.huawei.android.ttshare.magicbox.transferrecord;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.standin.GatewayBoxStandIn;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDiskProvider;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.multiscreen.StorageApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the transfer tests: the gateway/box stand-in on 127.0.0.1 (free ports) holding
 * the test's files, Wi-Fi connected, the download folder in a temporary folder, the phone's storage
 * StorageApplication's.
 */
@Config(application = StorageApplication.class)
public abstract class TransferTestSupport {
    static {
        // PlayerService's binder is cast to its LocalBinder on connection: bind the real service.
        System.setProperty("robolectric.bindRealServices", "true");
    }


    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected GatewayBoxStandIn box;

    protected File boxRoot;

    protected File downloadDir;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUpTransfer() throws Exception {
        wifiOn(app());
        // The app's process creates its providers before anything runs; the transfer engine's static
        // database helpers rely on that.
        Robolectric.setupContentProvider(RouterDiskProvider.class, RouterDisk.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        boxRoot = tmp.newFolder("box");
        box = new GatewayBoxStandIn(boxRoot, "admin");
        box.start(0, 0);
        DeviceFinderByATP.getInstance().setDeviceIp("127.0.0.1:" + box.getHttpPort());
        downloadDir = new File(tmp.getRoot(), "MyTime/download");
        FusionField.DOWNLOAD_PATH_SD = downloadDir.getAbsolutePath();
        FusionField.mContext = app();
        FusionField.handler = null;
    }

    private ServerSocket stalling;

    private final List<Socket> held = new ArrayList<Socket>();

    /**
     * Port of a server on this machine that takes connections, writes the given start of a reply
     * (if any) and then holds them without a further byte: a transfer to it stays under way.
     */
    protected int stallingPort(final String replyStart) throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        stalling = server;
        Thread accept = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        held.add(socket);
                        if (replyStart != null) {
                            socket.getOutputStream().write(replyStart.getBytes("ISO-8859-1"));
                            socket.getOutputStream().flush();
                        }
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    @After
    public void tearDownTransfer() throws IOException {
        if (stalling != null) {
            stalling.close();
        }
        DownloadManager.getInstance().pauseAllTask();
        DownloadManager.getInstance().clearAllDownloadData();
        FusionField.handler = null;
        if (box != null) {
            box.stop();
        }
    }

    /** Box URL of a box path, as the box tabs hand it on. */
    protected String boxUrl(String boxPath) {
        return "http://127.0.0.1:" + box.getHttpPort() + boxPath;
    }

    protected static void wifiOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    protected static byte[] writeRandom(File file, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return data;
    }

    /** Runs the main looper until the condition holds (the engine works on its own threads). */
    protected static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
