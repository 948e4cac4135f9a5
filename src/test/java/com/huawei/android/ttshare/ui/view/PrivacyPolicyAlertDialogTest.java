/*
 * Shows a PrivacyPolicyAlertDialog over a bare Activity under a plain Application, then exercises
 * its check row and right button. Each tap on no_notic_layout flips getCheckStatus. The right
 * button hands the listener a view from the dialog's own window.
 */
package com.huawei.android.ttshare.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.huawei.mytime.R;

import com.huawei.multiscreen.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The video player's privacy gate, built from aapt's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyPolicyAlertDialogTest {

    @Test
    public void checkRowTogglesAndButtonsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyAlertDialog dialog = new PrivacyPolicyAlertDialog(activity);
        // A one-element array lets the anonymous listener store the view it receives.
        final View[] right = new View[1];
        dialog.setBtnListener(new PrivacyPolicyAlertDialog.OnBtnClickListener() {
            @Override
            public void onRigntClick(Dialog d, View contentView) {
                right[0] = contentView;
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(dialog.getCheckStatus());
        View root = shown.findViewById(R.id.no_notic_layout);
        Touch.tap(root);
        assertTrue(dialog.getCheckStatus());
        Touch.tap(root);
        assertFalse(dialog.getCheckStatus());
        Touch.tap(shown.findViewById(R.id.rigntBtn));
        // Equal root views show that the listener's content view belongs to the dialog just shown.
        assertEquals(root.getRootView(), right[0].getRootView());
    }
}
