/*
 * Turns a long press on a list or grid item into a "push to renderer" gesture for the items of a
 * CustomListView. onLongClick asks the subclass through isCanPushToDMR whether the item may be
 * pushed, then enters push mode: it switches the window to full screen, overlays a snapshot of the
 * item, shows a top popup and a frame animation, and prepares an upward animation. onTouch watches
 * the release: an upward swipe plays that animation and then pushToDMR picks a renderer, a
 * sideways swipe opens the renderer list, and anything else closes the popups. Once a renderer ID
 * is stored, the subclass's loadPlaylist runs. The inPushModel flag and the down coordinates are
 * shared between the item touches and the list touches.
 */
package com.huawei.android.ttshare.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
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
import com.huawei.android.ttshare.ui.animation.PlayToOtherDeviceAnimation;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply isCanPushToDMR to allow or refuse an item and loadPlaylist to act once a
 * renderer ID has been stored in GlobalVariables.
 */
public abstract class GridDragToDMRListener implements View.OnLongClickListener, View.OnTouchListener {
    private static final String TAG = "GridDragToDMRListener";

    public static final int SYSTEM_TOOLBAR_HEIGHT = 38;

    protected CustomListView view;
    private View animationView;
    private ImageView imageAnimation;
    private PopupWindow popupWindowSelectedItem;
    private PopupWindow popupWindowTV;
    private AnimationDrawable bgAnimation;
    /**
     * Adapter position of the item that last entered push mode, taken from its ViewItemHolder tag
     * in onLongClick.
     */
    private int selectedPosition;

    private PopupWindow popupViewAnimation;

    /**
     * Screen y threshold in pixels, set to 117 dp in the constructor; ListView items whose top is
     * at or above it get an extra placement of the hint popup in showWindow.
     */
    private int y_location_on_screen = 0;
    private static final int ANIMATION_DURATION = 500;

    private PlayToOtherDeviceAnimation upAnimation;

    private ImageView seletecImage;
    private Activity activity;
    /**
     * True from a permitted long click until the gesture ends through the animation end, a cancel
     * or a non-upward release.
     */
    private boolean inPushModel = false;

    private Handler mHandler = new Handler();

    /**
     * Reports push mode to the CustomListView so it can ask whether a push is in progress.
     */
    private CustomListView.IPushListner mPushListner = new CustomListView.IPushListner() {
        @Override
        public boolean isCanPush() {
            return inPushModel;
        }
    };

    public GridDragToDMRListener(Activity activity, AdapterView<?> view) {
        this.activity = activity;
        this.view = (CustomListView) view;
        view.setOnTouchListener(this);
        this.view.setPushListner(mPushListner);

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        y_location_on_screen = DensityUtils.dip2px(activity, 117);
    }

    /**
     * Runs 350 ms after closeWindow. checkPopupWindow creates the popups if no long click has yet
     * done so, and popupWindowSelectedItem is always created together with popupWindowTV, so it is
     * not null when the dismiss runs.
     */
    private Runnable hiddenTVrunnable = new Runnable() {

        @Override
        public void run() {
            checkPopupWindow();
            if (popupWindowTV != null && popupWindowTV.isShowing()) {
                popupWindowTV.dismiss();
                popupWindowSelectedItem.dismiss();
            }
        }
    };

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean getInPushModel() {
        return inPushModel;
    }

    public void showTopAlertMessage(final int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * With a null renderer map nothing happens. With an empty map only a toast is shown. With
     * several renderers and none pushed to before, the renderer list is shown. Otherwise
     * the device pushed to last is moved to the front, the first device's ID is stored as the last
     * pushed renderer, and loadPlaylist runs.
     */
    public void pushToDMR() {
        Map<Integer, Device> deviceList = DeviceManager.getInstance().getDeviceDMRMap();
        if (deviceList != null) {

            // GlobalVariables.getLastPushDMR is used as the map key, so a renderer that has left
            // the map counts as never pushed.
            Device defaultDevice = deviceList.get(GlobalVariables.getLastPushDMR());
            if (deviceList.size() == 0) {
                showTopAlertMessage(R.string.common_no_renderer_exist);
            } else if (deviceList.size() > 1 && defaultDevice == null) {
                showDMRPopupWindow();
            } else {

                List<Device> devices = new ArrayList<Device>();
                devices.addAll(deviceList.values());

                // 上次推送的设备排在首位
                if (defaultDevice != null) {
                    devices.remove(defaultDevice);
                    devices.add(0, defaultDevice);
                } else {
                    // Reached only with exactly one renderer and no remembered one. The list then
                    // holds that renderer twice, and index 0 is still it.
                    Iterator<Map.Entry<Integer, Device>> it = deviceList.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, Device> entry = it.next();
                        devices.add(entry.getValue());
                    }
                }

                // Index 0 is either the remembered renderer or the single one present, so later
                // pushes reuse it without showing the list.
                GlobalVariables.setLastPushDMR(devices.get(0).getDeviceID());
                loadPlaylist();
            }
        }
    }

    public abstract void loadPlaylist();

    // 没有DMR时提示, 否则显示设备列表窗口
    public void showDMRPopupWindow() {
        Map<Integer, Device> deviceList = DeviceManager.getInstance().getDeviceDMRMap();
        if (deviceList != null) {
            if (deviceList.size() == 0) {
                showTopAlertMessage(R.string.common_no_renderer_exist);
            }else {
                DebugLog.i(TAG,"HAS DMR IN LAN,SHOW DMR WINDOW~222");

                List<Device> devices = new ArrayList<Device>();
                devices.addAll(deviceList.values());
                DMRListPopupWindow dmrListPopup = new DMRListPopupWindow(activity, devices);
                dmrListPopup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {

                    @Override
                    public void onSelected(Device device) {
                        // A null selection leaves the stored renderer unchanged and loads nothing.
                        if (device != null) {
                            GlobalVariables.setLastPushDMR(device.getDeviceID());
                            loadPlaylist();
                        }
                    }
                });

                // Anchored to the activity's decor view at the bottom, independent of which item
                // was touched.
                dmrListPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN on an item; both the item branch and the list
     * branch compare the release point against them.
     */
    private float downX, downY;

    @TargetApi(11)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retval = false;
        ImageView view = null;

        // Item views reach this branch; the list itself, registered in the constructor, reaches
        // the AbsListView branch.
        if (v instanceof RelativeLayout) {
            RelativeLayout rlv = (RelativeLayout) v;
            view = (ImageView) rlv.findViewById(R.id.imgdetail);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    downX = event.getRawX();
                    // While pushing, a second finger-down is consumed so the item does not react
                    // to it.
                    if (inPushModel) {
                        retval = true;
                        break;
                    }
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).setViewFloat(true);
                    }else if (activity instanceof PlayListActivity) {
                        ((PlayListActivity) activity).setViewFloat(true);
                    }

                    lastTouchedImageView = view;
                    setHalfAlpha(view);
                    // Forwarding the down event lets the item's own press handling, and so the
                    // long-press detection that calls onLongClick, still start even though this
                    // returns false.
                    rlv.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    float upY = event.getRawY();
                    float upX = event.getRawX();
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).setViewFloat(false);
                    }else if (activity instanceof PlayListActivity) {
                        ((PlayListActivity) activity).setViewFloat(false);
                    }
                    setFullAlpha(view);
                    // Example: down at (100,800) and up at (110,500) gives dy -300, |dy| 300 >=
                    // |dx| 10 and dy < 0, so the animation plays. Up at (400,790) gives |dx| 300 >
                    // |dy| 10, so the renderer list opens. A downward or perfectly still release
                    // closes. inPushModel stays true in the first case until onAnimationEnd.
                    if (inPushModel && Math.abs(upY - downY) >= Math.abs(upX - downX) && upY - downY < 0) {
                        seletecImage.startAnimation(upAnimation);
                    }else if (inPushModel && Math.abs(upY - downY) < Math.abs(upX - downX)) {
                        showDMRPopupWindow();
                        closeWindow();
                        inPushModel = false;
                    }else {
                        closeWindow();
                        inPushModel = false;
                    }
                    retval = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (inPushModel) {
                        retval = true;
                    }
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).setViewFloat(false);
                    }else if (activity instanceof PlayListActivity) {
                        ((PlayListActivity) activity).setViewFloat(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (inPushModel) {
                        retval = true;
                    }
                    setFullAlpha(view);
                    closeWindow();
                    inPushModel = false;
                    break;
            }
        }else if (v instanceof AbsListView) {
            // In this branch no item image is looked up, so the local image stays null and only
            // lastTouchedImageView can change alpha.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    float upY = event.getRawY();
                    float upX = event.getRawX();
                    setFullAlpha(view);
                    // The list-level release uses the same test with the finger moving up, dy <
                    // 0.
                    if (inPushModel && Math.abs(upY - downY) >= Math.abs(upX - downX) && upY - downY < 0) {
                        seletecImage.startAnimation(upAnimation);
                    }else if (inPushModel && Math.abs(upY - downY) < Math.abs(upX - downX)) {
                        showDMRPopupWindow();
                        closeWindow();
                        inPushModel = false;
                    }else {
                        closeWindow();
                        inPushModel = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (inPushModel) {
                        retval = true;

                        break;
                    }
                    // Because the local image is null, the first move outside push mode restores
                    // the image dimmed on ACTION_DOWN and drops the reference; later moves do
                    // nothing.
                    if (lastTouchedImageView != view) {
                        setFullAlpha(lastTouchedImageView);
                        lastTouchedImageView = view;
                    }else {
                        setHalfAlpha(view);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture restores the images, consumes the event and leaves push
                    // mode through the same close path as a non-upward release.
                    setFullAlpha(view);
                    setFullAlpha(lastTouchedImageView);
                    retval = true;
                    closeWindow();
                    inPushModel = false;
                    break;
            }
        }
        return retval;
    }

    /**
     * Image dimmed by the latest item ACTION_DOWN, kept so it can be restored from other events.
     */
    private ImageView lastTouchedImageView;

    @Override
    public boolean onLongClick(final View v) {
        boolean retval = false;
        ImageView img = (ImageView) v.findViewById(R.id.imgdetail);

        // The item view must carry a ViewItemHolder tag, or the cast fails before any check.
        int position = ((ViewItemHolder) v.getTag()).position;

        // Both images go back to full alpha before any push decision, undoing the dimming applied
        // on ACTION_DOWN.
        setFullAlpha(img);
        setFullAlpha(lastTouchedImageView);

        if (isCanPushToDMR(v, position)) {// 显示到电视中播放动画
            inPushModel = true;
            selectedPosition = position;
            // The popups must exist before showWindow displays them and before the selected
            // popup's background is set below.
            checkPopupWindow();
            showWindow(v, position);

            // 设置选中项弹窗的背景颜色
            popupWindowSelectedItem.getContentView().setBackgroundColor(
                    activity.getResources().getColor(R.color.push_anim_bg));

            // Prepared here, from the item's current position, so it is ready when the upward
            // release in onTouch starts it.
            setUpAnimation(v);
            retval = true;
        }
        return retval;
    }

    public abstract boolean isCanPushToDMR(View v, int position);

    public void setUpAnimation(View v) {
        upAnimation = new PlayToOtherDeviceAnimation();
        int[] locaition = new int[2];
        v.getLocationOnScreen(locaition);
        // The velocity passed is the item's screen top minus 66 dp, for example 500 px minus 132
        // px at density 2, which gives 368.
        upAnimation.setVelocity(locaition[1] - DensityUtils.dip2px(activity, 66));
        upAnimation.setCenterPoint(v.getWidth(), v.getHeight());
        upAnimation.setDuration(ANIMATION_DURATION);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // At the start the hint animation, its popup, the overlay colour and full screen
                // are all removed, so only the moving snapshot remains on screen while the
                // animation runs.
                setFullAlpha(lastTouchedImageView);
                if (popupWindowTV != null && popupWindowTV.isShowing()) {
                    bgAnimation.stop();
                    popupViewAnimation.dismiss();
                    popupWindowSelectedItem.getContentView().setBackgroundColor(0);
                }
                setNormalScreen();
                onCloseWindow();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The renderer is chosen only after the animation has finished; the TV and overlay
                // popups are dismissed after that choice, and push mode ends last.
                pushToDMR();

                checkPopupWindow();

                if (popupWindowTV != null && popupWindowTV.isShowing()) {
                    popupWindowTV.dismiss();
                    popupWindowSelectedItem.dismiss();
                }
                inPushModel = false;
            }
        });

    }

    /**
     * Used for every release that is not an upward swipe. The hint stops at once, while the TV and
     * overlay popups are hidden 350 ms later by hiddenTVrunnable. The popupWindowTV check keeps
     * bgAnimation from being used before checkPopupWindow has created it.
     */
    public void closeWindow() {
        if (popupWindowTV != null && popupWindowTV.isShowing()) {
            bgAnimation.stop();
            popupViewAnimation.dismiss();

        }

        onCloseWindow();
        setNormalScreen();
        mHandler.postDelayed(hiddenTVrunnable, 350);
    }

    private void setFullScreen() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(lp);
    }

    private void setNormalScreen() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Undoes setFullScreen and also clears FLAG_LAYOUT_NO_LIMITS.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(lp);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void onShownWindow() {
        final View v = activity.findViewById(R.id.common_dragtodmr_systembar);
        if (v != null) {

            int top = 0;

            View vTitleBar = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            Rect outRect = new Rect();
            // The top of the visible display frame is the height of whatever sits above the window
            // content.
            vTitleBar.getWindowVisibleDisplayFrame(outRect);
            top = outRect.top;

            // With a positive top, the placeholder is sized to full width (-1 is MATCH_PARENT) and
            // that height. With a top of 0 it stays as it is.
            if (top > 0) {
                v.setLayoutParams(new LinearLayout.LayoutParams(-1, top));
                v.setVisibility(View.VISIBLE);
            }

        }
    }

    public void onCloseWindow() {
        final View v = activity.findViewById(R.id.common_dragtodmr_systembar);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void showWindow(View itemView, int position) {
        // 全屏
        setFullScreen();

        onShownWindow();
        popupWindowSelectedItem.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // The TV popup is anchored to the list's root view at the top centre, and the overlay to
        // the decor view, both at offset 0,0.
        popupWindowTV.showAtLocation(view.getRootView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        showSelectedImage(itemView, position);
        int[] locaition = new int[2];
        itemView.getLocationOnScreen(locaition);
        // The hint popup is placed only when the list is a ListView; animationView.measure(0, 0)
        // supplies its measured size for the offsets below.
        if (view instanceof ListView) {
            animationView.measure(0, 0);
            if (locaition[1] <= y_location_on_screen) {
                ViewGroup viewGroup = (ViewGroup) itemView.getParent();
                popupViewAnimation.showAtLocation(
                        itemView,
                        Gravity.TOP | Gravity.LEFT,
                        viewGroup.getMeasuredWidth() - itemView.getMeasuredWidth() / 2 - animationView.getMeasuredWidth()
                                / 2 - ((RelativeLayout.LayoutParams) itemView.getLayoutParams()).leftMargin, locaition[1]
                                - animationView.getMeasuredHeight() * 10 / 9);
            }
            // Centres the hint horizontally over the item and lifts it by 10/9 of its height. For
            // example, item x 40, width 200 and hint width 60 give x 110; hint height 90 gives y
            // equal to the item top minus 100.
            popupViewAnimation.showAtLocation(itemView, Gravity.TOP | Gravity.LEFT, locaition[0] + itemView.getMeasuredWidth()
                    / 2 - animationView.getMeasuredWidth() / 2, locaition[1] - animationView.getMeasuredHeight() * 10
                    / 9);
        }
        // The frame animation is started through runOnUiThread, after the popup holding it has
        // been shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bgAnimation.start();
            }
        });
    }

    private void showSelectedImage(View view, int position) {
        // Uses the existing drawing cache when present, or builds one just for this snapshot.
        Bitmap bitmap = view.getDrawingCache();
        boolean chacheEnable = true;
        if (bitmap == null) {
            chacheEnable = false;
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
        }
        if (bitmap != null) {
            // The snapshot is created from the cache bitmap and set on the overlay image.
            seletecImage.setImageBitmap(Bitmap.createBitmap(bitmap));
            ViewGroup.LayoutParams layout = seletecImage.getLayoutParams();
            // With absolute layout params, the snapshot is placed at the item's screen coordinates
            // so it covers the item exactly.
            if (layout instanceof AbsoluteLayout.LayoutParams) {
                int[] locaition = new int[2];
                view.getLocationOnScreen(locaition);
                AbsoluteLayout.LayoutParams xyLayout = (AbsoluteLayout.LayoutParams) layout;
                xyLayout.x = locaition[0];
                xyLayout.y = locaition[1];
                seletecImage.setLayoutParams(xyLayout);
            }
        }
        // Restores the cache setting: left on if a cache already existed, turned off again if it
        // was built here.
        view.setDrawingCacheEnabled(chacheEnable);
    }

    private void checkPopupWindow() {
        // Everything is created once, keyed on popupWindowTV: all three popups, the snapshot
        // ImageView and the frame animation, so these fields are either all null or all set.
        if (popupWindowTV == null) {
            View popupView = activity.getLayoutInflater().inflate(R.layout.baselist_to_push_popupwindow, null);
            popupWindowTV = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowTV.setOutsideTouchable(true);// 指定窗口外能够触摸

            // 拖拽的图片
            View gridBgView = activity.getLayoutInflater().inflate(R.layout.grid_to_push_popupwindow, null);
            popupWindowSelectedItem = new PopupWindow(gridBgView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            popupWindowSelectedItem.setOutsideTouchable(false);// 指定窗口外不能触摸

            seletecImage = (ImageView) gridBgView.findViewById(R.id.grid_to_push_selectedImage);

            // 动画界面
            animationView = activity.getLayoutInflater().inflate(R.layout.list_to_push_popupwindow_animation, null);
            popupViewAnimation = new PopupWindow(animationView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupViewAnimation.setOutsideTouchable(true);// 指定窗口外能够触摸
            imageAnimation = (ImageView) animationView.findViewById(R.id.push_tv_image_animation);
            imageAnimation.setBackgroundResource(R.anim.push_tv_anim);
            // The frame animation is the background drawable inflated from R.anim.push_tv_anim;
            // closeWindow and onAnimationStart stop it.
            bgAnimation = (AnimationDrawable) imageAnimation.getBackground();
        }

    }

    private ImageView getOnTouchChild(View v, final int x, final int y) {
        ImageView iv = null;
        GridView container;
        if (v instanceof GridView) {
            container = (GridView) v;
            int position = container.pointToPosition(x, y);
            final int offset = container.getFirstVisiblePosition();
            if (position >= offset) {
                View itemView = container.getChildAt(position - offset);
                if (itemView != null) {
                    iv = (ImageView) itemView.findViewById(R.id.imgdetail);
                }
            }
        }
        return iv;
    }

    private void setHalfAlpha(ImageView iv) {
        if (iv != null) {
            // An alpha of 128 out of 255 dims the image to about half while the finger is down;
            // setFullAlpha restores 255.
            iv.setAlpha(128);
        }
    }

    private void setFullAlpha(ImageView iv) {
        if (iv != null) {
            iv.setAlpha(255);
        }
    }
}
