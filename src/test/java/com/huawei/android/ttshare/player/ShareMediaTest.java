package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;
import com.huawei.android.ttshare.util.share.ShareXMLManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Folders chosen for sharing go through ShareFileManagerEx to the SDK's media server and
 * into ShareXMLManager's file; switching sharing on (as the settings switch does) reads that file
 * back and hands the folders to the SDK again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
        ShareFileManagerEx.gShareFileList = new DlnaDmsShareDir("/");
    }

    @After
    public void tearDown() {
        ShareFileManagerEx.gShareFileList = new DlnaDmsShareDir("/");
        DlnaTestLan.reset();
    }

    @Test
    public void sharedFoldersReachTheSdkAndComeBackFromTheShareList() throws Exception {
        File music = tmp.newFolder("Music");
        FileOutputStream out = new FileOutputStream(new File(music, "song.mp3"));
        out.write(new byte[16]);
        out.close();
        DlnaTestLan.startDlnaAndFind(0);
        DlnaUniswitch sdk = DlnaUniswitch.getInstance();

        ShareFileManagerEx shares = new ShareFileManagerEx();
        shares.startTransaction();
        shares.addPath(music.getAbsolutePath());
        shares.endTransaction();
        assertEquals(Collections.singleton(music.getAbsolutePath()), sdk.getSharedPaths());
        assertEquals(Collections.singletonList(music.getAbsolutePath()),
                ShareXMLManager.getInstance().readXML(ShareXMLManager.SHAREFILE_XML_NAME));

        // the app starts again: the SDK and the in-memory list are empty until sharing is switched
        // on, which re-reads the share list (SettingTab.setOpenShareStatus)
        DLNAServiceManager.stopDLNAService();
        ShareFileManagerEx.gShareFileList = new DlnaDmsShareDir("/");
        DlnaTestLan.startDlnaAndFind(0);
        assertTrue(sdk.getSharedPaths().isEmpty());
        DLNAServiceManager.readShareFileFromXML();
        sdk.dlnaApiDmsEnableShare(true);
        assertEquals(Collections.singleton(music.getAbsolutePath()), sdk.getSharedPaths());
        assertTrue(sdk.isShareEnabled());
    }
}
