package com.huawei.android.ttshare.ui;

import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Sample media of the my-phone tests: three photos (one per day, newest last written), two videos
 * and three songs (two with a .lrc beside them) in a folder under the app's files, indexed by the
 * media stand-in registered for authority "media".
 */
final class MyPhoneMedia {

    final File root;
    final File camera;
    final File music;
    final File video;
    MediaStoreStandIn provider;

    private MyPhoneMedia(File root) {
        this.root = root;
        camera = new File(root, "DCIM/Camera");
        music = new File(root, "Music");
        video = new File(root, "Movies");
    }

    static MyPhoneMedia create() throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        MyPhoneMedia m = new MyPhoneMedia(root);
        m.camera.mkdirs();
        m.music.mkdirs();
        m.video.mkdirs();
        long now = System.currentTimeMillis() / 1000;
        m.file(new File(m.camera, "a.jpg"), 4096, "date_added=" + (now - 3 * 86400));
        m.file(new File(m.camera, "b.jpg"), 4096, "date_added=" + (now - 2 * 86400));
        m.file(new File(m.camera, "c.jpg"), 4096, "date_added=" + (now - 86400));
        m.file(new File(m.video, "trip.mp4"), 8192, "duration=65000\nwidth=320\nheight=240");
        m.file(new File(m.video, "party.mp4"), 8192, "duration=125000\nwidth=320\nheight=240");
        m.file(new File(m.music, "song1.mp3"), 8192, "title=Cello\nartist=Ann\nalbum=One\nduration=180000");
        m.file(new File(m.music, "song2.mp3"), 8192, "title=Apple\nartist=Bob\nalbum=Two\nduration=200000");
        m.file(new File(m.music, "song3.mp3"), 8192, "title=Banana\nartist=Ann\nalbum=One\nduration=150000");
        m.text(new File(m.music, "song2.lrc"), "[ti:Apple]\n[00:00.00]apple first line\n[00:05.00]apple second line\n");
        m.text(new File(m.music, "song3.lrc"), "[ti:Banana]\n[00:00.00]banana line\n");
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, root.getAbsolutePath());
        m.provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        return m;
    }

    /** Makes the app the foreground task, as the app's toasts check it (DlnaApplication.isTopActivity). */
    static void appInForeground() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app.getPackageName(), "top");
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(
                android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    /** Runs the main looper's due work, then gives the loader threads a moment. */
    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Shows page `page` of the my-phone tab and waits until its list (id `list`) holds `rows` items. */
    static android.support.v4.app.Fragment page(android.app.Activity home, int page, int list, int rows) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(
                com.huawei.mytime.R.id.pager);
        pager.setCurrentItem(page, false);
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, page);
        android.widget.AbsListView items = (android.widget.AbsListView) fragment.getView().findViewById(list);
        for (int i = 0; i < 200 && (items.getAdapter() == null || items.getAdapter().getCount() != rows); i++) {
            idle();
        }
        return fragment;
    }

    /** Lets the main looper's clock run on, e.g. past the home's 1 s touch lock or a list's click delay. */
    static void idleFor(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Rows of a media uri, through the app's content resolver. */
    int count(String uri) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(android.net.Uri.parse(uri), new String[] { "count(1)" }, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    private void file(File f, int size, String meta) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + f.getName().hashCode());
        }
        out.write(b);
        out.close();
        if (meta != null) {
            text(new File(f.getPath() + ".properties"), meta);
            if (meta.contains("duration=")) {
                // the platform player (Robolectric's) plays it for that long
                int ms = Integer.parseInt(meta.replaceAll("(?s).*duration=(\\d+).*", "$1"));
                // (the app's player opens the encoded path as a uri)
                org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                        org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                                android.net.Uri.parse(android.net.Uri.encode(f.getAbsolutePath()))),
                        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0));
            }
        }
    }

    private void text(File f, String s) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(s);
        w.close();
    }
}
