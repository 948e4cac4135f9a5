package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: a media server's DIDL-Lite browse answer goes XmlSAXParser -> ParseResult ->
 * BrowseResultDao into AirShare.db, the browse listeners hear of it, and RemoteDBDataProvider (what
 * the my-phone tabs read for a chosen server) lists its photos, music, videos and folders.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseMediaServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Integer> browsed = Collections.synchronizedList(new ArrayList<Integer>());

    private final BrowseResponseListener listener = new BrowseResponseListener() {
        @Override
        public byte getInterestedEvents() {
            return 0x0F;
        }

        @Override
        public void onBrowseResponse(int deviceId, boolean rootContent) {
            browsed.add(deviceId);
        }
    };

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
    }

    @After
    public void tearDown() {
        ListenerManager.getInstance().removeBrowseResponseListener(listener);
        DlnaTestLan.reset();
    }

    private static void file(File dir, String name) throws Exception {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[16]);
        out.close();
    }

    @Test
    public void chosenServerListsItsFilesByKind() throws Exception {
        File root = tmp.newFolder("nas");
        file(root, "Beach & Sun.jpg");
        file(root, "song.mp3");
        file(root, "notes.txt");
        file(new File(root, "Movies"), "film.mp4");
        DlnaTestLan.devices("DMS|Study NAS|" + root);
        ListenerManager.getInstance().registerBrowseResponseListener(listener);
        DlnaTestLan.startDlnaAndFind(1);
        Device nas = DeviceManager.getInstance().getDeviceDMSMap().values().iterator().next();
        final int id = nas.getDeviceID();
        final RemoteDBDataProvider provider = new RemoteDBDataProvider();

        assertTrue(DlnaTestLan.waitFor(() -> provider.getTotalVideoByDeviceId(id) == 1, 10000));
        assertEquals(1, provider.getTotalImageByDeviceId(id));
        assertEquals(1, provider.getTotalAudioByDeviceId(id));
        List<PlayListItemInfo> photos = provider.getImagesInfoByDeviceId(id);
        assertEquals("Beach & Sun", photos.get(0).getItemNode().getTitle());
        assertTrue(photos.get(0).getItemNode().getData().startsWith("http://"));
        List<DLNAFolderInfo> folders = provider.getRootFoldersByDeviceId(id);
        assertEquals(1, folders.size());
        assertTrue(browsed.contains(id));
    }
}
