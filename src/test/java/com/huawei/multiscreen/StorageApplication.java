package com.huawei.multiscreen;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.stream.Stream;

/**
 * The app's Application for the tests that store files, with the phone as the start (LaunchApp.Phone) has it: its
 * external storage mounted on a folder inside target/ (emptied for each test), with free space, so the folders the
 * app makes under it (FusionField.getPath() + "/MyTime/download") stay in the clone. The transfer engine also names
 * a phone's /sdcard/MyTime folders literally (transferrecord Util.makeDir): /sdcard, when the tests made it at this
 * machine's root, is removed when their JVM ends (after the app's last threads), as the start removes it.
 */
public class StorageApplication extends MultiScreenApplication {
    private static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

    private static final File SDCARD = new File("/sdcard");

    static {
        if (!SDCARD.exists()) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(SDCARD)));
        }
    }

    @Override
    public void onCreate() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowStatFs.registerStats(STORAGE, 1 << 20, 1 << 19, 1 << 19); // 4 GB, 2 GB free
        super.onCreate();
    }

    private static void delete(File tree) {
        if (!tree.exists()) {
            return;
        }
        try (Stream<Path> made = Files.walk(tree.toPath())) {
            made.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException | UncheckedIOException e) {
            // a file that the app's threads add or take meanwhile: what is left stays for the next run
        }
    }
}
