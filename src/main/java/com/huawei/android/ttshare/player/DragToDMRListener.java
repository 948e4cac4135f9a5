/*
 * Turns a long press on an item of a list or grid into a drag gesture that sends content to a
 * media renderer device. onItemLongClick enters push mode: it lazily builds three popups, switches
 * the window to full screen, overlays a snapshot of the pressed item and starts a frame animation
 * near it. onTouch then reads the release. A mostly upward swipe plays upAnimation, whose end
 * handler calls pushToDMR. A mostly sideways swipe opens the device list popup, and anything else
 * closes the push UI. The inPushModel flag is shared state linking these steps, and device choice
 * is recorded in GlobalVariables before the subclass's loadPlaylist runs.
 */
package com.huawei.android.ttshare.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.ui.PlayListActivity;
import com.huawei.android.ttshare.ui.fragment.FolderMusicListActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses decide which items may be pushed (isCanPushToDMR) and what happens once a renderer is
 * chosen (loadPlaylist); everything else is handled here.
 */
public abstract class DragToDMRListener implements AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /**
     * The list or grid this listener is attached to; showWindow checks whether it is a ListView or
     * a GridView to choose the popup layout.
     */
    protected AdapterView<?> view;

    /**
     * Full-screen overlay image that holds the snapshot of the pressed item and is the target of
     * upAnimation.
     */
    private ImageView seletecImage;

    private ImageView imageAnimation;

    /**
     * Popup shown at the top of the root view during push mode; its isShowing() state is how the
     * other methods tell whether the push UI is up.
     */
    private PopupWindow popupWindowTV;

    /**
     * Full-window popup carrying seletecImage; its content background is tinted while the item
     * waits to be flicked and cleared when the push starts or is cancelled.
     */
    private PopupWindow popupWindowSelectedItem;

    /**
     * Small popup placed just above the pressed item, holding the frame animation.
     */
    private PopupWindow popupViewAnimation;

    private AnimationDrawable bgAnimation;

    /**
     * True from a successful long press until closeWindow or the end of upAnimation; while true,
     * onTouch consumes DOWN and MOVE events.
     */
    private boolean inPushModel = false;

    private Activity activity;

    private View animationView;

    private ImageView lastTouchedImageView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with the ACTION_UP position to
     * classify the swipe direction.
     */
    private float downX;

    private float downY;

    private int selectedPosition;

    public static final int SYSTEM_TOOLBAR_HEIGHT = 38;

    /**
     * Bound to the thread that constructs the listener; used only to delay hiddenTVrunnable.
     */
    protected Handler mHandler = new Handler();

    private static final int ANIMATION_DURATION = 500;

    /**
     * Rebuilt on every long press by setUpAnimation, so it always matches the item just pressed.
     */
    private AnimationSet upAnimation;

    /**
     * Dismisses the top popup and the overlay. It calls checkPopupWindow first because closeWindow
     * can schedule it before any long press has created the popups.
     */
    private Runnable hiddenTVrunnable = new Runnable() {
        @Override
        public void run() {
            checkPopupWindow();
            if (null != popupWindowTV && popupWindowTV.isShowing()) {
                popupWindowTV.dismiss();
                popupWindowSelectedItem.dismiss();
            }
        }
    };

    /**
     * Registers this object as both the long-click and the touch listener of the view. Because a
     * view holds one touch listener, other touch handling must go through
     * setAdapterViewTouchListner.
     */
    public DragToDMRListener(Activity activity, AdapterView<?> view) {
        this.activity = activity;
        view.setOnItemLongClickListener(this);
        view.setOnTouchListener(this);
        this.view = view;
    }

    /**
     * Callback that still receives every touch event of the adapter view, since this class takes
     * its touch listener slot.
     */
    public interface OnAdapterViewTouchListner {
        void onAdapterViewTouch(View v, MotionEvent event);
    }

    private OnAdapterViewTouchListner onAdapterViewTouchListner;

    public void setAdapterViewTouchListner(OnAdapterViewTouchListner adapterViewTouchListner) {
        this.onAdapterViewTouchListner = adapterViewTouchListner;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Veto checked at the start of onItemLongClick; returning false leaves push mode off and lets
     * the long click fall through.
     */
    public abstract boolean isCanPushToDMR(View v, int position);

    public boolean getInPushModel() {
        return inPushModel;
    }

    /**
     * Called only after GlobalVariables has been given the chosen renderer's device ID.
     */
    public abstract void loadPlaylist();

    /**
     * When false, a pressed ListView item at position 0 gets its animation popup right-aligned
     * instead of top-aligned.
     */
    public boolean isFromSearchResult = false;

    public void showTopAlertMessage(int stringResId) {
        Toast.makeText(activity, stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks a renderer without asking when possible. With none it shows a toast. With one, or with
     * a remembered last device still in the map, it uses that device. With several and no
     * remembered one it opens the selection popup.
     */
    public void pushToDMR() {

        Map<Integer, Device> deviceList = DeviceManager.getInstance().getDeviceDMRMap();

        if (deviceList == null) {
            return;
        }

        // A null result means the remembered ID is absent from the current map, which sends the
        // several-device case to the popup.
        Device defaultDevice = deviceList.get(GlobalVariables.getLastPushDMR());

        if (deviceList.size() == 0) {
            showTopAlertMessage(R.string.common_no_renderer_exist);
            return;
        } else if ((deviceList.size() == 1) || (defaultDevice != null)) {
            List<Device> devices = new ArrayList<Device>();
            devices.addAll(deviceList.values());
            if (defaultDevice != null) {
                devices.remove(defaultDevice);
                devices.add(0, defaultDevice);
            } else {
                for (Map.Entry<Integer, Device> entry : deviceList.entrySet()) {
                    devices.add(entry.getValue());
                }
            }
            // Storing the ID makes this device the default for the next push, so later pushes skip
            // the selection popup while it stays available.
            GlobalVariables.setLastPushDMR(devices.get(0).getDeviceID());
            loadPlaylist();
        } else if (deviceList.size() > 1) {
            showDMRPopupWindow();
        }
    }

    /**
     * Shows every known renderer at the bottom of the window. Choosing one records its ID and
     * calls loadPlaylist; a null selection does nothing.
     */
    public void showDMRPopupWindow() {
        Map<Integer, Device> deviceList = DeviceManager.getInstance().getDeviceDMRMap();
        if (deviceList == null) {
            return;
        }

        if (deviceList.size() == 0) {
            showTopAlertMessage(R.string.common_no_renderer_exist);
            return;
        }
        List<Device> devices = new ArrayList<Device>();
        devices.addAll(deviceList.values());
        DMRListPopupWindow popup = new DMRListPopupWindow(activity, devices);

        popup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {

            @Override
            public void onSelected(Device deviceSelected) {
                if (deviceSelected != null) {
                    GlobalVariables.setLastPushDMR(deviceSelected.getDeviceID());
                    loadPlaylist();
                }
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Forwards the event to the external callback first. It then tracks press highlighting and, in
     * push mode, reads the release to pick the push, device list or cancel path. It returns true
     * only for DOWN and MOVE while in push mode.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouch(View v, MotionEvent event) {
        if (null != onAdapterViewTouchListner) {
            onAdapterViewTouchListner.onAdapterViewTouch(v, event);
        }

        boolean touched = false;
        float upX;
        float upY;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            downY = event.getRawY();
            downX = event.getRawX();

            // Once a long press has started push mode, the rest of the gesture is consumed here so
            // the list does not scroll.
            if (inPushModel) {
                touched = true;
                break;
            }

            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setViewFloat(true);
            } else if (activity instanceof PlayListActivity) {
                ((PlayListActivity) activity).setViewFloat(true);
            } else if (activity instanceof FolderMusicListActivity) {
                ((FolderMusicListActivity) activity).setViewFloat(true);
            }

            // Grid items are found through getOnTouchChild. List rows return null there, so the
            // row is looked up separately and its board image is taken.
            lastTouchedImageView = getOnTouchChild(v, (int) event.getX(), (int) event.getY());
            if (lastTouchedImageView == null) {
                View touchedChild = getListViewOnTouchChild(v, (int) event.getX(), (int) event.getY());
                if (touchedChild != null) {
                    lastTouchedImageView = (ImageView) touchedChild.findViewById(R.id.imgdetail_board);
                }
            }
            // The touched image is kept in lastTouchedImageView so ACTION_UP and onItemLongClick
            // can clear its background later.
            setHalfAlpha(lastTouchedImageView);

            break;
        case MotionEvent.ACTION_MOVE:
            if (inPushModel) {
                touched = true;
                break;
            }

            // A move outside push mode means a scroll or drag, so the float state set on
            // ACTION_DOWN is cleared.
            if (!inPushModel) {
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).setViewFloat(false);
                } else if (activity instanceof PlayListActivity) {
                    ((PlayListActivity) activity).setViewFloat(false);
                } else if (activity instanceof FolderMusicListActivity) {
                    ((FolderMusicListActivity) activity).setViewFloat(false);
                }
            }

            setFullAlphaIcon(v, event);
            break;

        // A cancelled gesture always tears down the push UI, whether or not push mode was on.
        case MotionEvent.ACTION_CANCEL:
            closeWindow();
            setFullAlpha(lastTouchedImageView);
            setFullAlphaIcon(v, event);

            break;

        case MotionEvent.ACTION_UP:
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setViewFloat(false);
            } else if (activity instanceof PlayListActivity) {
                ((PlayListActivity) activity).setViewFloat(false);
            } else if (activity instanceof FolderMusicListActivity) {
                ((FolderMusicListActivity) activity).setViewFloat(false);
            }

            upY = event.getRawY();
            upX = event.getRawX();

            setFullAlpha(lastTouchedImageView);
            setFullAlphaIcon(v, event);
            // Vertical-dominant upward swipe. For example, down at (100, 800) and up at (110, 500)
            // give dy = -300 and dx = 10, so the animation starts. Its end handler, not
            // closeWindow, does the cleanup and calls pushToDMR.
            if (inPushModel && Math.abs(upY - downY) >= Math.abs(upX - downX) && upY - downY < 0) {
                seletecImage.startAnimation(upAnimation);
                break;
            } else if (inPushModel && Math.abs(upY - downY) < Math.abs(upX - downX)) {
                closeWindow();
                showDMRPopupWindow();
            } else {
                // Reached for downward swipes and for every release outside push mode, so an
                // ordinary tap also schedules hiddenTVrunnable.
                closeWindow();
            }
            break;
        default:
            break;
        }

        return touched;
    }

    /**
     * Starts push mode for a pushable item. It clears highlights, resolves the item's position and
     * shows the overlay and animation popups. It returns true so the adapter view treats the long
     * click as consumed.
     */
    public boolean onItemLongClick(AdapterView<?> pP, View p, final int position, long arg3) {

        // This local name shadows the field; the next two calls clear both the long-pressed item's
        // board and the one highlighted at ACTION_DOWN.
        ImageView lastTouchedImageView = (ImageView) p.findViewById(R.id.imgdetail_board);
        setFullAlpha(lastTouchedImageView);
        setFullAlpha(this.lastTouchedImageView);

        if (!isCanPushToDMR(p, position)) {
            return false;
        }
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setViewFloat(true);
        } else if (activity instanceof PlayListActivity) {
            ((PlayListActivity) activity).setViewFloat(true);
        } else if (activity instanceof FolderMusicListActivity) {
            ((FolderMusicListActivity) activity).setViewFloat(true);
        }

        // The item view's tag must be a ViewItemHolder; without a tag push mode does not start.
        Object object = p.getTag();
        if (null == object) {
            return false;
        }

        ViewItemHolder holder = (ViewItemHolder) object;

        // A holder position of -1 means no explicit position was stored, so the adapter position
        // is used. Any other value overrides it, for example when the visible row maps to a
        // different data index.
        int tmpPos = holder.position;
        if (tmpPos != -1) {
            selectedPosition = tmpPos;
        } else {
            selectedPosition = position;
        }

        // The flag must be set before the user lifts the finger, because onTouch reads it on
        // ACTION_UP to choose the push path.
        inPushModel = true;
        checkPopupWindow();
        showWindow(p, selectedPosition);
        // Tints the overlay while waiting for the swipe; both the animation start handler and
        // closeWindow reset it to 0.
        popupWindowSelectedItem.getContentView().setBackgroundColor(
                activity.getResources().getColor(R.color.push_anim_bg));
        setUpAnimation(p);

        return true;
    }

    /**
     * Builds upAnimation from the item's screen position. It is a 500 ms set that shrinks the
     * snapshot to 30% and moves it toward the top of the screen. Its listener runs the actual
     * push.
     */
    public void setUpAnimation(View v) {
        int[] locaition = new int[2];
        v.getLocationOnScreen(locaition);

        // With no pivot arguments the scale is anchored at the view's top-left corner.
        Animation mScaleAnimation = new ScaleAnimation(1, (float) 0.3, 1, (float) 0.3);

        mScaleAnimation.setDuration(ANIMATION_DURATION);
        mScaleAnimation.setFillAfter(true);

        // Horizontal delta runs from 0 to 0.3 of the view's width. Vertical delta runs from the
        // item's screen top y to -y plus 66 dp. For example, with y = 600 and 66 dp = 132 px, it
        // moves from +600 to -468.
        Animation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, (float) 0.3,
                Animation.ABSOLUTE, locaition[1], Animation.ABSOLUTE,
                -locaition[1] + DensityUtils.dip2px(activity, 66));

        mTranslateAnimation.setDuration(ANIMATION_DURATION);

        // Passing true makes both child animations share the set's interpolator, and fillAfter
        // keeps the shrunken state after it ends.
        upAnimation = new AnimationSet(true);

        upAnimation.addAnimation(mScaleAnimation);
        upAnimation.setFillAfter(true);
        upAnimation.addAnimation(mTranslateAnimation);

        upAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setFullAlpha(lastTouchedImageView);
                // When the swipe is accepted, the frame animation and its popup go away and the
                // overlay tint is cleared, leaving only the moving snapshot.
                if (null != popupWindowTV && popupWindowTV.isShowing()) {
                    bgAnimation.stop();
                    Handler handler = new Handler();
                    // The dismissal is posted, so it runs on a later turn of the message loop,
                    // after this callback returns.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            popupViewAnimation.dismiss();
                        }
                    });
                    popupWindowSelectedItem.getContentView().setBackgroundColor(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // pushToDMR is posted rather than called, so it runs after onAnimationEnd has
                // finished resetting push mode and the screen flags below.
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pushToDMR();
                    }
                });
                // Ensures the popup fields exist before they are tested; the dismissals are posted
                // for the same deferred-run reason as pushToDMR.
                checkPopupWindow();
                if (popupWindowTV != null && popupWindowTV.isShowing()) {
                    Handler handler2 = new Handler();
                    handler2.post(new Runnable() {

                        @Override
                        public void run() {
                            popupWindowTV.dismiss();
                            popupWindowSelectedItem.dismiss();
                        }
                    });
                }
                // Clearing the flag here returns the next gesture to normal handling, since this
                // path never goes through closeWindow.
                inPushModel = false;

                onCloseWindow();

                setNormalScreen();
            }
        });
    }

    /**
     * Leaves push mode right away: it stops the frame animation, hides the animation popup and
     * clears the tint. The top popup and overlay stay visible for 350 ms until hiddenTVrunnable
     * dismisses them.
     */
    public void closeWindow() {
        inPushModel = false;
        if (popupWindowTV != null && popupWindowTV.isShowing()) {
            bgAnimation.stop();
            popupViewAnimation.dismiss();
            popupWindowSelectedItem.getContentView().setBackgroundColor(0);
        }

        onCloseWindow();

        setNormalScreen();

        // Each call posts another run; extra runs are harmless because the runnable only dismisses
        // popups that are showing.
        mHandler.postDelayed(hiddenTVrunnable, 350L);
    }

    /**
     * Hides the status bar and lets the window extend past screen decorations while the overlay is
     * up; setNormalScreen undoes exactly these two flags.
     */
    private void setFullScreen() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void setNormalScreen() {
        android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Sizes the placeholder view common_dragtodmr_systembar to the status bar height and shows it.
     * Layouts without that view are left alone.
     */
    public void onShownWindow() {
        View v = activity.findViewById(R.id.common_dragtodmr_systembar);
        if (v == null) {
            return;
        }

        // The visible frame's top gives the status bar height to reserve
        View vTitleBar = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        Rect outRect = new Rect();
        vTitleBar.getWindowVisibleDisplayFrame(outRect);
        // The top of the visible display frame is the height taken by the status bar. A value of 0
        // leaves the placeholder unchanged.
        if (outRect.top > 0) {
            // The three listed activities host the placeholder in a RelativeLayout and others in a
            // LinearLayout, so the layout params must match the parent type.
            if (activity instanceof HomeActivity || activity instanceof PlayListActivity || activity instanceof FolderMusicListActivity) {
                v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, outRect.top));
            } else {
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, outRect.top));
            }
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart of onShownWindow; called from every path that leaves push mode.
     */
    public void onCloseWindow() {
        View v = activity.findViewById(R.id.common_dragtodmr_systembar);
        if (v == null) {
            return;
        }
        v.setVisibility(View.GONE);
    }

    /**
     * Puts the push UI on screen for the pressed item. The full-screen overlay and top popup are
     * shown first, then the item snapshot and the animation popup are placed according to whether
     * the view is a ListView or a GridView. The frame animation starts last.
     */
    private void showWindow(View p, final int position) {
        View itemView = p.findViewById(R.id.tv_list_item_layout);
        if (itemView == null) {
            itemView = p;
        }

        // A still-visible push UI from an earlier gesture is closed before a new one is shown.
        if (popupWindowTV != null && popupWindowTV.isShowing())
        {
            closeWindow();
        }

        // Full screen must be set before the placeholder and popups are shown, since they are
        // positioned from screen coordinates.
        setFullScreen();

        onShownWindow();

        // The overlay is shown before the top popup, so the top popup is stacked above it.
        popupWindowSelectedItem
                .showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        popupWindowTV.showAtLocation(
                view.getRootView(),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (view instanceof ListView) {
            showSelectedImage(itemView, position);
            int[] locaition = new int[2];
            itemView.getLocationOnScreen(locaition);
            // The animation popup sits above the row, offset by the animation drawable's intrinsic
            // height. Only the first row outside search results is right-aligned.
            if (position == 0 && !isFromSearchResult) {
                popupViewAnimation.showAtLocation(itemView, Gravity.TOP
                                | Gravity.RIGHT, 0,
                        locaition[1] - imageAnimation.getBackground().getIntrinsicHeight());
            } else {
                popupViewAnimation.showAtLocation(itemView, Gravity.TOP, 0,
                        locaition[1] - imageAnimation.getBackground().getIntrinsicHeight());
            }
        } else if (view instanceof GridView) {
            RelativeLayout imageLayout = (RelativeLayout) itemView.findViewById(R.id.imglayout);
            showSelectedImage(imageLayout, position);
            int[] locaition = new int[2];
            itemView.getLocationOnScreen(locaition);

            // 14 dp gap used when the popup is right-aligned.
            int marginRight = DensityUtils.dip2px(activity, 14);

            // Measuring with 0 (unspecified) specs gives the popup content's natural size, which
            // the offsets below depend on.
            animationView.measure(0, 0);

            // Item top at or above the screen edge. Here the later-position x is derived from the
            // parent width and the item's left margin, which requires the item to use
            // RelativeLayout params and a ViewGroup parent.
            if (locaition[1] <= 0) {
                ViewGroup viewGroup = (ViewGroup) itemView.getParent();

                if (position < 4) {
                    popupViewAnimation.showAtLocation(itemView, Gravity.TOP | Gravity.RIGHT, marginRight, locaition[1] - animationView.getMeasuredHeight() * 10 / 9);
                } else {
                    popupViewAnimation.showAtLocation(itemView, Gravity.TOP | Gravity.LEFT, viewGroup.getMeasuredWidth() - itemView.getMeasuredWidth() / 2
                            - animationView.getMeasuredWidth() / 2 - ((RelativeLayout.LayoutParams) itemView.getLayoutParams()).leftMargin, locaition[1] - animationView.getMeasuredHeight() * 10 / 9);
                }
            }

            // Popup bottom is lifted 10/9 of its height above the item. For example, a measured
            // height of 90 px puts it 100 px above the item's top. Positions 0 to 3 are
            // right-aligned with the 14 dp margin.
            if (position < 4) {
                popupViewAnimation.showAtLocation(itemView, Gravity.TOP | Gravity.RIGHT, marginRight, locaition[1] - animationView.getMeasuredHeight() * 10 / 9);
            } else {
                // Centers the popup over the item. For example, item left 200, item width 160 and
                // popup width 60 give x = 200 + 80 - 30 = 250.
                popupViewAnimation.showAtLocation(itemView, Gravity.TOP | Gravity.LEFT, locaition[0] + itemView.getMeasuredWidth() / 2
                        - animationView.getMeasuredWidth() / 2, locaition[1] - animationView.getMeasuredHeight() * 10 / 9);
            }
        }

        // runOnUiThread runs this at once when already on the UI thread, and otherwise posts it
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bgAnimation.start();
            }
        });
    }

    /**
     * Copies the item's rendered pixels into seletecImage and places that image at the item's
     * screen position with the item's layout width and height, so the snapshot lines up over the
     * item.
     */
    private void showSelectedImage(View p, int position) {
        View itemView = p.findViewById(R.id.tv_list_item_layout);
        if (itemView == null) {
            itemView = p;
        }

        // Builds the drawing cache on demand when none exists yet.
        Bitmap bitmap = itemView.getDrawingCache();
        if (bitmap == null) {
            itemView.setDrawingCacheEnabled(true);
            itemView.buildDrawingCache();
            bitmap = itemView.getDrawingCache();
        }
        Bitmap subBitmap = null;
        if (bitmap != null) {
            // If memory runs out, the warning is logged and the image is set to null, so the
            // overlay shows no snapshot but the push still proceeds.
            try {
                subBitmap = Bitmap.createBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                DebugLog.w(" DragToDMRListener ", e);
            }
            int[] locaition = new int[2];
            itemView.getLocationOnScreen(locaition);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
                    params.width, params.height, locaition[0], locaition[1]);
            seletecImage.setLayoutParams(params2);
            seletecImage.setImageBitmap(subBitmap);
        }
        // Disabling the cache after use keeps later snapshots from reusing a stale bitmap.
        itemView.setDrawingCacheEnabled(false);
    }

    /**
     * Creates all three popups and their views once, on first need. They are built together, so
     * checking popupWindowTV alone tells whether all of them exist.
     */
    private void checkPopupWindow() {
        if (popupWindowTV == null) {
            View popupView = activity.getLayoutInflater().inflate(R.layout.baselist_to_push_popupwindow, null);
            popupWindowTV = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowTV.setOutsideTouchable(true);

            View gridBgView = activity.getLayoutInflater().inflate(R.layout.grid_to_push_popupwindow, null);
            popupWindowSelectedItem = new PopupWindow(gridBgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindowSelectedItem.setOutsideTouchable(true);
            seletecImage = (ImageView) gridBgView.findViewById(R.id.grid_to_push_selectedImage);

            animationView = activity.getLayoutInflater().inflate(R.layout.list_to_push_popupwindow_animation, null);
            popupViewAnimation = new PopupWindow(animationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupViewAnimation.setOutsideTouchable(true);

            imageAnimation = (ImageView) animationView.findViewById(R.id.push_tv_image_animation);
            imageAnimation.setBackgroundResource(R.anim.push_tv_anim);

            // The frame animation is taken from the image's background, which must be an
            // animation-list resource for this cast to hold.
            bgAnimation = (AnimationDrawable) imageAnimation.getBackground();
        }
    }

    /**
     * Returns the board image of the grid item under (x, y), or null for non-grid views, empty
     * space or off-screen items.
     */
    private ImageView getOnTouchChild(View p, int x, int y) {
        ImageView view = null;
        if (p instanceof GridView) {
            GridView listView = (GridView) p;
            int position = listView.pointToPosition(x, y);
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // pointToPosition gives -1 when no item is hit, which this check rejects. The child
            // index is relative to the first visible item; for example, position 11 with first
            // visible 8 gives child 3.
            if (position >= firstVisiblePosition) {
                View containerView = listView.getChildAt(position - firstVisiblePosition);
                if (containerView == null) {
                    return null;
                }
                view = (ImageView) containerView.findViewById(R.id.imgdetail_board);
            }
        }
        return view;
    }

    /**
     * ListView version of getOnTouchChild that returns the whole row view instead of its board
     * image.
     */
    private View getListViewOnTouchChild(View p, int x, int y) {
        View view = null;
        if (p instanceof ListView) {
            ListView listView = (ListView) p;
            int position = listView.pointToPosition(x, y);
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (position < firstVisiblePosition) {
                return null;
            }
            view = listView.getChildAt(position - firstVisiblePosition);
            if (view == null) {
                return null;
            }
        }
        return view;
    }

    /**
     * Only marks the image visible and not focusable; it does not change its background or alpha.
     */
    private void setHalfAlpha(ImageView view) {
        if (view != null) {
            view.setFocusable(false);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the image's background to transparent, removing any press highlight.
     */
    private void setFullAlpha(ImageView view) {
        if (view != null) {
            view.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Clears the background of the grid item under the current pointer. For other views
     * getOnTouchChild returns null, so nothing changes.
     */
    private void setFullAlphaIcon(View v, MotionEvent event) {
        if (v instanceof AbsListView) {
            View imageView = getOnTouchChild(v, (int) event.getX(), (int) event.getY());
            if (imageView != null) {
                imageView.setBackgroundResource(R.color.transparent);
            }
        }
    }
}
