package com.huawei.android.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.huawei.multiscreen.view.AnalyticsAlertDialog;
import com.huawei.mytime.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screen views reach the analytics stand-in while the user takes part, and none after opting out
 * in the analytics dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsParserTest {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void screenViewsFollowTheOptIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAnalytics ga = GoogleAnalytics.getInstance(activity);
        int before = ga.getHits().size();

        GoogleAnalyticsParser.sendTrackerView(activity, "Settings-About");
        List<Map<String, String>> hits = ga.getHits();
        assertEquals(before + 1, hits.size());
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("appview", hit.get("&t"));
        assertEquals("Settings-About", hit.get("&cd"));
        assertEquals("UA-XXXXXXXX-X", hit.get("&tid"));

        // Opt out in the app's dialog: untick and confirm.
        new AnalyticsAlertDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.analytics_dialog_checkbox)).setChecked(false);
        dialog.findViewById(R.id.analytics_dialog_right_btn).performClick();
        assertTrue(!dialog.isShowing());

        GoogleAnalyticsParser.sendTrackerView(activity, "Settings-Update");
        GoogleAnalyticsParser.sendTrackerView(activity);
        assertEquals(before + 1, ga.getHits().size());
    }
}
