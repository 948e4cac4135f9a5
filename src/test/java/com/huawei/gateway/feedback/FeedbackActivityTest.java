/*
 * Runs FeedbackActivity's submit path against a local feedback server started for each test. setUp
 * starts that server and points the app at its URL and certificate through system properties. It
 * also grants READ_PHONE_STATE, registers GalleryProvider as the image source, and marks
 * FeedbackActivity as the top task, all before building the activity. tearDown stops the server
 * and clears the properties. The tests check a full submission with text, contact and one zipped
 * image, the toast that refuses empty text, and the length and character filters of the two
 * fields.
 */
package com.huawei.gateway.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.huawei.gateway.feedback.standin.StandInFeedbackServer;
import com.huawei.mytime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipFile;

import com.huawei.multiscreen.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback (FeedbackActivity -> FeedbackManager -> Feedback) against the stand-in feedback server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackActivityTest {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * GalleryProvider is registered under this authority, and picked image URIs are built from it.
     */
    private static final String AUTHORITY = "feedback.test.gallery";

    /** The gallery the image is picked from: answers the file path of content://AUTHORITY/<path>. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider takes no writes: insert returns null, and delete and update change no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInFeedbackServer server;

    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInFeedbackServer(tmp.newFolder("feedback"), 0);
        server.start();
        // Set before the activity is built and cleared in tearDown, so they do not carry into
        // other tests.
        System.setProperty("mytime.feedback.url", server.getUrl());
        System.setProperty("mytime.feedback.cert", server.getCertFile().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(GalleryProvider.class, AUTHORITY);
        // DlnaApplication shows its toasts only while this app is the top task
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        // Registers a single running task whose top activity is FeedbackActivity.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("mytime.feedback.url");
        System.clearProperty("mytime.feedback.cert");
    }

    @Test
    public void feedbackWithTextAndOneImageArrives() throws Exception {
        File img = tmp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(img);
        // Compressing an 8×8 ARGB bitmap to PNG gives a small, real image file named shot.png.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        EditText content = (EditText) activity.findViewById(R.id.feedback_content);
        EditText contact = (EditText) activity.findViewById(R.id.feedback_contact_phone);
        content.setText("Sync stops at night");
        contact.setText("me@mail.example");

        // Tapping the first image slot starts an ACTION_GET_CONTENT pick for a result.
        Touch.tap(activity.findViewById(R.id.feedback_img1));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + img.getPath())));

        Touch.tap(activity.findViewById(R.id.post_btn));
        // Polls up to 500 rounds of 20 ms (about 10 s), because the post runs off the main thread
        // and the field is cleared only on success.
        for (int i = 0; i < 500 && content.length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // success clears the form
        assertEquals("", content.getText().toString());
        assertEquals(1, server.getSubmissions().size());
        StandInFeedbackServer.Submission sub = server.getSubmissions().get(0);
        // The server records the form fields under the names question, contactAddress and
        // deviceType.
        assertEquals("Sync stops at night", sub.fields.get("question"));
        assertEquals("me@mail.example", sub.fields.get("contactAddress"));
        assertEquals("MyTime-WS860s", sub.fields.get("deviceType"));
        assertEquals(1, sub.files.size());
        // The image arrives zipped, with an entry named after the picked file.
        ZipFile zip = new ZipFile(sub.files.get(0));
        assertNotNull(zip.getEntry("shot.png"));
        zip.close();
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        Touch.tap(activity.findViewById(R.id.post_btn));
        // A short sleep and then an idle let the refusal toast be posted before it is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feedback_input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getSubmissions().size());
    }

    @Test
    public void inputRules() {
        EditText content = (EditText) activity.findViewById(R.id.feedback_content);
        StringBuilder ascii = new StringBuilder();
        // Fills the field with 399 ASCII characters and puts the cursor at the end.
        for (int i = 0; i < 399; i++) {
            ascii.append('a');
        }
        content.setText(ascii);
        content.setSelection(content.length());
        // typed at the cursor: ASCII counts half, so 200 units hold 400 of them and the 401st goes
        content.getText().insert(content.getSelectionStart(), "b");
        content.getText().insert(content.getSelectionStart(), "c");
        assertEquals(400, content.length());
        // The kept text ends with the last original character followed by the b.
        assertTrue(content.getText().toString().endsWith("ab"));

        EditText contact = (EditText) activity.findViewById(R.id.feedback_contact_phone);
        contact.setText("ab");
        // The contact field drops the escaped non-ASCII character but accepts the ASCII letters
        // before and after it.
        contact.append("\u4e2d");
        contact.append("c");
        assertEquals("abc", contact.getText().toString());
    }
}
