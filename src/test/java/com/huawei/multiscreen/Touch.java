package com.huawei.multiscreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Taps as a person does: after layout, a touch (down, up) at the centre of the view, given to the root
 * of the window that shows it, so a view that is hidden, 0x0 or covered by another doesn't get it.
 */
public final class Touch {
    private Touch() {
    }

    public static void tap(View view) {
        press(view, 0);
    }

    /** Holds the touch for the given time (a long press from 600 ms). */
    public static void press(View view, long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("can't be tapped (hidden or 0x0): " + name(view) + " "
                    + view.getWidth() + "x" + view.getHeight());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError("off screen: " + name(view) + " at " + x + "," + y);
        }
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        }
        long up = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One event of a finger on the view, at its centre across and at that fraction of its height
     * (0 its top, 1 its bottom): a drag is a down, moves and an up, each given to the window's root.
     */
    public static void finger(View view, int action, float down) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!view.isShown()) {
            throw new AssertionError("can't be touched (hidden): " + name(view));
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() * down, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
