/*
 * Lets a user long-press an item in a list or grid and then flick it to push it to a DMR device. A
 * long press accepted by the subclass's isCanPushToDMR turns on push mode and shows a full-screen
 * PopupWindow. The window holds a snapshot of the item at its screen position and a looping frame
 * animation. It also builds an upward animation from the item recorded on the last ACTION_DOWN.
 * While in push mode onTouch consumes events, and the ACTION_UP decides the outcome. An upward
 * flick plays the animation, whose end calls pushToDMR; a sideways flick opens the device chooser;
 * anything else just closes the window. Both push paths store the chosen device ID in
 * GlobalVariables and then call the subclass's loadPlaylist.
 */
package com.huawei.android.ttshare.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表长按后拖拽推送到DMR的监听
 */
public abstract class ListDragToDMRListener implements
        AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /**
     * Tag
     */
    private static final String TAG = "IShare.Drag";

    /**
     * 点击列表项的临界位置，屏幕Y方向下： 当前超过下列剩余高度，从屏幕上方退出动画效果，低于该高度，从弹出框右侧退出动画效果
     */
    private static final int CRITICAL_HEIGHT_SELECTITEM = 159;
    /**
     * Pixel form of CRITICAL_HEIGHT_SELECTITEM, set in the constructor; showSelectedImage compares
     * the item's screen top against it to decide where the push icon is aligned.
     */
    private int mCriticalHeightPx;
    /**
     * 推送动画图标相对选中项向上偏移的高度，使用dp = 75
     */
    private static final int HEIGHT_PUSH_ANIM = 75;
    /**
     * Pixel offset of the push icon above the selected item: its topMargin is the item top minus
     * this value, e.g. item top 600 px at density 2 gives 600 - 150 = 450 px.
     */
    private int mPushAnimHeightPx;
    /**
     * 点击列表项的移动动作，视为向上移动的临界值dp.
     */
    private static final int CRITICAL_FLING_DISTANCE = 30;
    /**
     * Minimum pixel distance a release must travel along its main axis to count as a flick, e.g.
     * 60 px at density 2; shorter moves just leave push mode.
     */
    private int mCriticalFlingPx;

    /**
     * 动画时间，单位毫秒
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * 是否在推送模式(默认当前不在推送模式) 在推送模式下，屏幕不可操作
     */
    private boolean mInPushMode = false;

    /**
     * 当前Activity
     */
    private Activity mActivity = null;

    /**
     * 当前列表
     */
    private AdapterView mAdapterView = null;

    /**
     * 设置在列表项目触摸的监听
     *
     */
    public interface OnAdapterViewTouchListner {
        /**
         * 当在列表项目触摸时。
         *
         */
        public void onAdapterViewTouch(View view, MotionEvent event);

    }

    /**
     * Optional hook told about every touch event before it is handled, including events that push
     * mode then consumes.
     */
    private OnAdapterViewTouchListner onAdapterViewTouchListner;

    /**
     * 设置列表触摸事件的监听
     *
     * @param adapterViewTouchListner
     *            adapterViewTouchListner
     */
    public void setAdapterViewTouchListner(
            OnAdapterViewTouchListner adapterViewTouchListner) {
        this.onAdapterViewTouchListner = adapterViewTouchListner;
    }

    /**
     * 弹出框的Inflater
     */
    private LayoutInflater mInflater;

    /**
     * Adapter position of the last long press that isCanPushToDMR accepted; it is not reset when
     * push mode ends.
     */
    private int mSelectPosition;

    /**
     * 获取用户当前选择的位置
     *
     * @return 用户当前选择的位置
     */
    public int getSelectedPosition() {
        return mSelectPosition;
    }

    /**
     * 获取当前是否在长按后拖拽模式中.
     *
     * @return true-拖拽模式，false-普通浏览模式
     */
    public boolean getInPushMode() {
        return mInPushMode;
    }

    /**
     * popupWindow 特殊动画时的图标
     */
    private ImageView mIvPushAnimation;
    /**
     * 选中的列表项
     */
    private ImageView mIvSelectedItem;
    /**
     * 推送动画
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Child view under the finger at the last ACTION_DOWN outside push mode, or null if no item
     * was there; setUpAnimation reads its screen location.
     */
    private View lastTouchedItem;
    /**
     * Both coordinates are raw screen values so they can be compared with getRawX/getRawY on
     * ACTION_UP.
     */
    private float mLongClickDownX; // 在按下事件里，记录按下的X坐标
    private float mLongClickDownY; // 在按下事件里，记录按下的Y坐标

    /**
     * 推送时的上移动画
     */
    private AnimationSet upAnimation;

    /**
     * 获取播放列表
     *
     * @return 获取成功返回true，失败返回false
     */
    public abstract boolean loadPlaylist();

    /**
     * 重写isCanPush,用来判断是否可以拖动,更多的作用是在父类中被调用
     *
     * @param view
     *            view
     * @param position
     *            position
     * @return true or false
     */
    public abstract boolean isCanPushToDMR(View view, int position);

    /**
     * PopupWindow
     */
    private PopupWindow mPopupWindow;

    /**
     * 视图
     */
    private View mPopupView;

    /**
     * 构建函数
     *
     * @param activity
     *            当前需要拖动的Activity
     * @param adapterView
     *            当前需要推送的列表
     *
     */
    public ListDragToDMRListener(Activity activity, AdapterView<?> adapterView) {
        // 取得Activity的实例
        mActivity = activity;
        // 当前列表
        mAdapterView = adapterView;
        // 列表长按监听
        mAdapterView.setOnItemLongClickListener(this);
        // 列表触摸监听
        mAdapterView.setOnTouchListener(this);
        // 取得Inflater
        mInflater = this.mActivity.getLayoutInflater();
        // 初始化视图
        mPopupView = mInflater.inflate(
                R.layout.popwindow_longclick_push, null);
        // 获得长点点击PopupWindow
        mPopupWindow = new PopupWindow(mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 允许外部触摸
        mPopupWindow.setOutsideTouchable(true);
        // 初始化相关视图组件
        initViews();
        // 将dp换算为像素
        mCriticalHeightPx = DensityUtils
                .dip2px(
                        activity,
                        (float) CRITICAL_HEIGHT_SELECTITEM);
        mPushAnimHeightPx = DensityUtils.dip2px(
                activity, (float) HEIGHT_PUSH_ANIM);
        mCriticalFlingPx = DensityUtils
                .dip2px(
                        activity,
                        (float) CRITICAL_FLING_DISTANCE);
    }

    /**
     * 初始化相关视图组件
     */
    private void initViews() {
        // Both image views come from the popup layout, so they are only visible while mPopupWindow
        // is showing.
        mIvPushAnimation = (ImageView) mPopupView
                .findViewById(R.id.iv_anim_push);
        mIvSelectedItem = (ImageView) mPopupView
                .findViewById(R.id.iv_select_item);
        // --- 设置推送动画效果
        mIvPushAnimation.setBackgroundResource(R.anim.push_tv_anim);
        // The frame animation set as the background is kept as an AnimationDrawable: showWindow
        // starts it, while closeWindow and the start of upAnimation stop it.
        mAnimationDrawable = (AnimationDrawable) mIvPushAnimation
                .getBackground();
    }

    /**
     * 推送到DMR
     */
    public void pushToDMR() {
        // 获得DMR列表
        Map<Integer, Device> deviceList = DeviceManager.getInstance()
                .getDeviceDMRMap();

        // A null map from DeviceManager ends the push silently, with no message.
        if (null == deviceList) {
            return;
        }
        // Looked up before branching so that a remembered device can skip the chooser even when
        // several devices exist.
        Device defaultDevice = deviceList.get(GlobalVariables.getLastPushDMR());

        // Three cases: no devices shows a message; one device or a remembered one pushes directly;
        // several devices with no remembered match open the chooser. E.g. three devices, one of
        // which matches the last pushed ID, push straight to that one.
        if (0 == deviceList.size()) { // 当前没有DMR
            showTopAlertMessage(R.string.common_no_renderer_exist);
        } else if (1 == deviceList.size() || null != defaultDevice) {
            // 当前有1个DMR或默认DMR存在
            List<Device> devices = new ArrayList<Device>();

            // 如果默认DMR存在
            if (null != defaultDevice) {
                // 将其置为第一个
                devices.addAll(deviceList.values());
                // Removing and re-inserting at index 0 puts the remembered device first, so its ID
                // is the one saved below.
                devices.remove(defaultDevice);
                devices.add(0, defaultDevice);

            } else { // 默认DMR不存在时
                // Reached only with exactly one device, so this list ends up holding that single
                // device.
                for (Map.Entry<Integer, Device> entry : deviceList.entrySet()) {
                    devices.add(entry.getValue());
                }
            }

            // 保存最后一次推送的设备Id,默认取第一个DMR
            GlobalVariables.setLastPushDMR(devices.get(0).getDeviceID());

            // The boolean result of loadPlaylist is not checked here.
            loadPlaylist();

        } else if (deviceList.size() > 1) {
            // 当前DMR大于1个时弹出选择DMR框
            showDMRPopupWindow();
        }
    }

    /**
     * Lists every current device in a chooser at the bottom of the screen, ignoring any remembered
     * device; a selection saves its ID and calls loadPlaylist.
     */
    public void showDMRPopupWindow() {
        // 获得DMR列表
        Map<Integer, Device> deviceList = DeviceManager.getInstance()
                .getDeviceDMRMap();

        if (null == deviceList) {
            return;
        }

        if (0 == deviceList.size()) { // 当前没有DMR
            showTopAlertMessage(R.string.common_no_renderer_exist);
        } else {
            List<Device> devices = new ArrayList<Device>();
            // The chooser order follows the map's value iteration order.
            devices.addAll(deviceList.values());
            // 获得DMR对话框
            DMRListPopupWindow mDMRListPopupWindow = new DMRListPopupWindow(
                    mActivity, devices);
            // 设置DMR选择框监听
            mDMRListPopupWindow
                    .setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {
                        @Override
                        public void onSelected(Device device) {

                            // A null selection is ignored, so no ID is saved and nothing is
                            // loaded.
                            if (null != device) {
                                // 将最后一次设备Id保存
                                GlobalVariables.setLastPushDMR(device
                                        .getDeviceID());
                                loadPlaylist();
                            }
                        }
                    });

            mDMRListPopupWindow.showAtLocation(
                    mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }

    }

    /**
     * 如果处于拖拽模式，则对于MOVE、UP、DOWN和CANCEL这些触发事件不需要进一步处理
     */
    @TargetApi(11)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DebugLog.d(TAG,
                "onTouch-----$" + event);

        // 通知列表触摸监听
        if (null != onAdapterViewTouchListner) {
            onAdapterViewTouchListner.onAdapterViewTouch(v, event);
        }

        // Only these four action values are handled; any other value falls through and returns
        // false.
        switch (event.getAction()) {
        // The press point is recorded even in push mode, and it becomes the origin that ACTION_UP
        // measures the flick from.
        case MotionEvent.ACTION_DOWN: // 如果是按下事件，还需要记录mLongClickDownY和mLongClickDownX
            mLongClickDownY = event.getRawY();
            mLongClickDownX = event.getRawX();
            if (!mInPushMode) {
                // getX/getY are relative to the list view, which is what pointToPosition expects.
                lastTouchedItem = getListViewOnTouchChild(v, (int) event.getX(), (int) event.getY());
            } else { // 当在推送模式下，消费掉DOWN事件
                return true;
            }
            break;

        case MotionEvent.ACTION_UP: // 如果是UP事件，需要判断
            if (mInPushMode) {
                float upY = event.getRawY();
                float upX = event.getRawX();

                DebugLog.d(
                        TAG,
                        "DragToDMRListener:downX/downY=upX/upY-----$"
                                + mLongClickDownX + "/" + mLongClickDownY + "="
                                + upX + "/" + upY);

                // Upward flick: vertical travel must be at least both the horizontal travel and
                // mCriticalFlingPx, and must point up. E.g. down (300,900), up (320,700),
                // threshold 60: 200 >= max(20,60) and -200 < 0. The window is not closed here; the
                // animation's end pushes, dismisses the window and clears push mode.
                if ((Math.abs(upY - mLongClickDownY) >= Math.max(Math.abs(upX
                        - mLongClickDownX), mCriticalFlingPx))
                        && (upY - mLongClickDownY < 0)) {// 上下滑动及向上滑动
                    // 这里进行推送动画展示
                    mIvSelectedItem.startAnimation(upAnimation);
                } else if (Math.abs(upX - mLongClickDownX) > Math.max(Math.abs(upY
                        - mLongClickDownY), mCriticalFlingPx)) { // 左右滑动展示推动框
                    showDMRPopupWindow();
                    closeWindow();
                    mInPushMode = false;
                } else { // 退出推动模式.
                    closeWindow();
                    mInPushMode = false;
                }
                // Consuming UP in push mode keeps the list from treating the release as a click.
                return true;

            }
            break;

        case MotionEvent.ACTION_MOVE:
            // Consuming MOVE keeps the list from scrolling while the snapshot is shown.
            if (mInPushMode) { // 如果是在推送模式下，则消费掉
                DebugLog.d(TAG,
                        "\u5728\u63a8\u9001\u6a21\u5f0f\u4e0b\uff0cMOVE\u4e8b\u4ef6\u6d88\u8d39\u6389");
                return true;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture leaves push mode without pushing anything.
            if (mInPushMode) {
                closeWindow();
                mInPushMode = false;
                return true;
            }
            break;

        default:
            break;
        }

        // Returning false lets the AdapterView keep its own handling, which is what detects the
        // long press itself.
        return false;
    }

    /**
     * 显示提示信息
     */
    public void showTopAlertMessage(int msg) {

        // msg is a string resource ID.
        Toast.makeText(this.mActivity, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Consumes the long press only when the subclass accepts it; otherwise nothing changes and
     * false is returned. setUpAnimation depends on lastTouchedItem, which the preceding
     * ACTION_DOWN set.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
            long id) {
        DebugLog.i(TAG,
                "onItemLongClick-----$" + position);
        // 如果允许拖被拖动
        if (isCanPushToDMR(view, position)) {
            // 推送
            mInPushMode = true;
            mSelectPosition = position;

            // White fill behind the snapshot image.
            mIvSelectedItem.setBackgroundColor(Color.rgb(255, 255, 255));
            showWindow(view, position);
            // Dim background shown while waiting for the flick; onAnimationStart makes it
            // transparent.
            mPopupView.getRootView().setBackgroundColor(
                    mActivity.getResources().getColor(R.color.push_anim_bg));
            mIvPushAnimation.setVisibility(View.VISIBLE);
            setUpAnimation();
            return true;
        }
        return false;
    }

    /**
     * Builds a new upAnimation for each long press from lastTouchedItem's screen position. The
     * image shrinks to 30% around its top-left corner while moving 0.3 of its width right. Y moves
     * from the item top to minus that top plus 66 dp. E.g. top 600 at density 2: from 600 to -600
     * + 132 = -468.
     */
    public void setUpAnimation() {
        // --- 设置从列表项往上弹动画效果
        int[] locaition = new int[2];
        lastTouchedItem.getLocationOnScreen(locaition);

        // 缩小动画
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 0.3f, 1f,
                0.3f);
        mScaleAnimation.setDuration(ANIMATION_DURATION);
        mScaleAnimation.setFillAfter(true);

        // 平移动画
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.3f,
                TranslateAnimation.ABSOLUTE, (float) locaition[1],
                TranslateAnimation.ABSOLUTE,
                -locaition[1] + DensityUtils.dip2px(mActivity, 66f));
        mTranslateAnimation.setDuration(ANIMATION_DURATION);

        // 动画集合
        this.upAnimation = new AnimationSet(true);
        this.upAnimation.addAnimation(mScaleAnimation);
        // fillAfter keeps the shrunken, moved image in place until the popup is dismissed.
        this.upAnimation.setFillAfter(true);
        this.upAnimation.addAnimation(mTranslateAnimation);
        this.upAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // Hides the frame-animation icon and clears the dim background once the flick
                // animation begins.
                mAnimationDrawable.stop();
                mIvPushAnimation.setVisibility(View.INVISIBLE);
                // 设置背景透明
                mPopupView.getRootView().setBackgroundColor(
                        Color.TRANSPARENT);

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // Order at the end: push, restore the window flags, hide the bar copy, then post the
            // dismissal to run later rather than inside this callback.
            @Override
            public void onAnimationEnd(Animation arg0) {
                // 推送到DMR
                pushToDMR();

                setNormalScreen();
                showSystemBarCopy(false);

                // 延后关闭PopupWindow
                if (mPopupWindow.isShowing()) {
                    (new Handler()).post(new Runnable() {
                        @Override
                        public void run() {
                            mPopupWindow.dismiss();
                        }
                    });
                }

                // Push mode ends only here, so touches during the animation are still consumed.
                mInPushMode = false;

            }
        });

    }

    /**
     * 关闭
     */
    public void closeWindow() {
        // Restores the window before dismissing, undoing what showWindow set up.
        setNormalScreen();
        showSystemBarCopy(false);
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Stopping here lets the next showWindow restart the frame animation.
        mAnimationDrawable.stop();

    }

    private void showSystemBarCopy(boolean isShow) {
        // If the activity layout has no such view, this does nothing.
        View v = mActivity.findViewById(R.id.common_dragtodmr_systembar);
        if (null != v) {
            v.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 显示长按推送弹出框
     *
     * @param view
     *            view
     * @param position
     *            position
     *
     */
    private void showWindow(View view, int position) {
        // 设定全屏
        setFullScreen();
        // The bar copy stays visible while the full-screen flag is on; closeWindow and the
        // animation end hide it again.
        showSystemBarCopy(true);

        // 显示PopupWindow
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                Gravity.TOP, 0, 0);

        // 根据位置，显示图片
        showSelectedImage(view, position);
        // runOnUiThread runs the task at once when already on the UI thread, otherwise it is
        // queued.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAnimationDrawable.start();
            }
        });

    }

    /**
     * 显示选择的图片效果
     *
     * @param view
     *            view
     * @param position
     *            position
     */
    private void showSelectedImage(View view, int position) {
        // Snapshots the item through its drawing cache, building the cache only if none exists.
        Bitmap bitmap = view.getDrawingCache();

        // Records whether the cache existed, so the final setDrawingCacheEnabled puts the view
        // back in its previous state.
        boolean cacheEnable = true;
        if (bitmap == null) {
            cacheEnable = false;

            view.setDrawingCacheEnabled(true); // 开启绘图缓存，用于截图
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();// 这里才真正截取view生成图片
        }

        if (null != bitmap) {
            Bitmap createdBmp = Bitmap.createBitmap(bitmap);
            mIvSelectedItem.setImageBitmap(createdBmp);

            ViewGroup.LayoutParams layoutParams = mIvSelectedItem
                    .getLayoutParams();
            // Position is only adjusted when the image's parent is a RelativeLayout; otherwise the
            // image keeps its layout position.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                int[] locaition = new int[2];
                view.getLocationOnScreen(locaition);

                RelativeLayout.LayoutParams lpSelectedItem = (RelativeLayout.LayoutParams) layoutParams;
                lpSelectedItem.leftMargin = locaition[0];
                lpSelectedItem.topMargin = locaition[1];
                mIvSelectedItem.setLayoutParams(lpSelectedItem);

                RelativeLayout.LayoutParams lpPushAnimation = (RelativeLayout.LayoutParams) mIvPushAnimation
                        .getLayoutParams();
                // E.g. item top 500 px with mPushAnimHeightPx 150 gives topMargin 350.
                lpPushAnimation.topMargin = locaition[1] - mPushAnimHeightPx;

                // E.g. at density 2 the limit is 318 px: an item top of 500 takes this branch,
                // while a top of 200 right-aligns the icon.
                if (locaition[1] >= mCriticalHeightPx) {
                    if (this.mAdapterView instanceof ListView) { // ListView,
                                                                 // 居中
                        lpPushAnimation.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // addRule with 0 clears a rule; the same LayoutParams object is reused
                        // across long presses, so a rule set last time must be removed.
                        lpPushAnimation.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                                0);

                    } else { // 非ListView, 靠左侧
                        lpPushAnimation
                                .addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        lpPushAnimation.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                                0);
                        lpSelectedItem.leftMargin = locaition[0];
                    }

                } else {
                    // 靠右侧
                    lpPushAnimation.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    lpPushAnimation.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                }

                // Re-applying the params makes the icon's new margins and rules take effect.
                mIvPushAnimation.setLayoutParams(lpPushAnimation);

            }
        }

        view.setDrawingCacheEnabled(cacheEnable);
    }

    /**
     * 设定全屏
     */
    private void setFullScreen() {
        // Adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; setNormalScreen clears both.
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 恢复
     */
    private void setNormalScreen() {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /**
     * ListView获取点击子项
     *
     * @param view
     *            view
     * @param x
     *            x
     * @param y
     *            y
     * @return view
     */
    private View getListViewOnTouchChild(View view, int x, int y) {
        // Maps the touch point to an adapter position, then to a child index by subtracting the
        // first visible position. E.g. first visible 10 and position 13 give getChildAt(3).
        View child = null;
        // Any list-like adapter view is searched, including a ListView or a GridView.
        if (view instanceof AbsListView) {
            AbsListView l = (AbsListView) view;// 把该对象向下转型成AbsListView类型
            int position = l.pointToPosition(x, y);// 返回包含坐标点(x, y)的Item的位置
            int first = l.getFirstVisiblePosition();
            // pointToPosition returns INVALID_POSITION (-1) when no item is hit, which is below
            // any first visible position, so null is returned.
            if (position < first) {
                return null;
            }

            child = l.getChildAt(position - first);// 由Item的位置通过getChildAt函数得到该Item的View
            if (null != child) { // 取到了Item的view
                return child;
            }

        }

        // Views that are not AbsListView also end here with null.
        return null;
    }
}
