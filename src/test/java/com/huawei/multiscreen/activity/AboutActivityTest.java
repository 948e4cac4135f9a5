/*
 * Checks two parts of the about area with Robolectric: the version text that AboutActivity shows,
 * and the behaviour of AnalyticsAlertDialog. The dialog test taps the privacy hint and expects a
 * VIEW intent to the html_privacy address. It then shows that the left button closes the dialog
 * without writing analytics_partake, while the right button writes the checkbox's state. Both
 * tests build AboutActivity through setup() and read the shown dialogs from ShadowDialog.
 */
package com.huawei.multiscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.multiscreen.view.AnalyticsAlertDialog;
import com.huawei.mytime.R;

import com.huawei.multiscreen.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * About shows the manifest's version; the analytics dialog links the privacy page and stores the
 * opt-in only on its confirm button.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        // setup() takes the activity to resumed, so the version text is already filled in.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The build's manifest gives 1.0; the next check proves that the label is formatted from
        // this value and is not fixed text.
        assertEquals("1.0", versionName);
        assertEquals(about.getString(R.string.about_app_version, versionName),
                ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());
    }

    @Test
    public void analyticsDialogLinksPrivacyAndStoresOnConfirmOnly() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Shown by hand on the about activity; getLatestDialog then returns this dialog.
        new AnalyticsAlertDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox box = (CheckBox) dialog.findViewById(R.id.analytics_dialog_checkbox);
        // The box starts checked, so unchecking it below is a real change that a button could
        // store.
        assertTrue(box.isChecked());

        Touch.tap(dialog.findViewById(R.id.analytics_dialog_url_hint));
        // The privacy link starts an activity; Robolectric records the intent instead of launching
        // anything.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.html_privacy), privacy.getDataString());

        box.setChecked(false);
        Touch.tap(dialog.findViewById(R.id.analytics_dialog_left_btn));
        assertFalse(dialog.isShowing());
        // contains is checked rather than the value, because the left button must write nothing at
        // all, not even false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("analytics_partake"));

        // A fresh dialog. Because getBoolean defaults to true below, the assertion fails unless
        // the right button really stored false.
        new AnalyticsAlertDialog(activity).show();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.analytics_dialog_checkbox)).setChecked(false);
        Touch.tap(dialog.findViewById(R.id.analytics_dialog_right_btn));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("analytics_partake", true));
    }
}
