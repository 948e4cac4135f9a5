/*
 * Two Robolectric tests cover application start and the loading screen. The first drops the
 * process-wide player manager, calls onCreate, and checks that PlayerService was started. It then
 * seeds preferences, builds the loading activity, and checks its text, that the preferences were
 * reset, and that it starts the guide and finishes. The second sets secretallow and expects the
 * loading screen to go to the login activity.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHelpGuideActivity;
import com.huawei.multiscreen.activity.MainLoadingActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts the player service; the loading screen clears the last login and moves on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static {
        // PlayerService's binder is cast to its LocalBinder on connection: bind the real service.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void firstStartShowsLoadingThenGuideAndClearsLastLogin() {
        DlnaApplication app = (DlnaApplication) RuntimeEnvironment.getApplication();
        // The runner's application must be the MultiScreenApplication subclass, or the calls below
        // would not test it.
        assertTrue(app instanceof MultiScreenApplication);
        // The player manager is process-wide: drop the one an earlier test's application bound,
        // then start this application as the system does.
        MediaPlayerManager.destroyInstance();
        app.onCreate();
        // The shadow application records started services, so the intent onCreate sent can be read
        // back.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());

        // commit() writes synchronously, so the values are stored before the loading activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("username", "alice").putBoolean("is_has_disk", true).commit();
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();

        TextView text = (TextView) loading.findViewById(R.id.magic_loadin_tx);
        assertEquals(app.getString(R.string.magic_loading_findip), text.getText().toString());
        // username is set to an empty string rather than removed, and is_has_disk is checked
        // against a default of true, so only a written false passes.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("username", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_has_disk", true));

        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainHelpGuideActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, next.getIntExtra("Record_from_which_activity", 0));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void laterStartSkipsTheGuide() {
        // Preferences start empty in each test, so only secretallow is set here, and it alone
        // makes the loading screen skip the guide.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("secretallow", true).commit();
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();

        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MagicLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
