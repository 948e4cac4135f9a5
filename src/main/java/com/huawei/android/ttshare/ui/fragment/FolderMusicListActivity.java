/*
 * Shows the music list for one folder, album or artist taken from the launching intent's
 * "folderInfo" extra, with that item's name as the title. onCreate reads the extra, binds the
 * views, sets the title and shows the list fragment declared in the layout. Touch events passed to
 * handleTopBarHideOrShow slide the top bar and the list container together. On release both are
 * animated to fully shown or fully hidden, and the MusicListFragment is told which state was
 * chosen. showTipsOnTop shows a message banner over the screen.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.ui.vo.AlbumVO;
import com.huawei.android.ttshare.ui.vo.ArtistVO;
import com.huawei.android.ttshare.ui.vo.MusicFolderVO;
import com.huawei.android.ttshare.util.DebugLog;

public class FolderMusicListActivity extends BaseActivity {
    private static final String TAG = "IShare.Music.FolderMusicListActivity";

    private LinearLayout mTopbarLL;

    private ImageView mBackButton;

    private TextView mCurrentTitle;

    private Fragment mMusicListFragment;

    private FragmentManager mFragmentManager;

    private FragmentTransaction mTransaction;

    /**
     * Item from the "folderInfo" extra; initDatas reads a MusicFolderVO or AlbumVO by type and
     * casts anything else to ArtistVO.
     */
    private Object mObject;

    private Intent mIntent;

    /**
     * Stays true until the first DOWN or MOVE of a gesture records mPreY, and is set back to true
     * on UP or CANCEL.
     */
    private boolean mIsFirstMove = true;

    private LinearLayout mContainerLayout;

    /**
     * Measured once in initViews before layout, and used only as the list container's starting
     * offset.
     */
    private int mTopBarHeight;

    /**
     * Raw-pixel size of the last MOVE step. On release its sign picks hide (negative) or show
     * (positive), and it is then reset to 0.
     */
    private float distance;

    private float mPreY;

    private float mCurY;

    /**
     * Only stored and returned here; no code in this class reads it.
     */
    private boolean mViewFloat;

    private TopAlertMessageRL mTopAlertMessageRL;

    public FolderMusicListActivity() {

    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIntent = getIntent();
        if (mIntent != null) {
            setObject(mIntent.getSerializableExtra("folderInfo"));
        }

        setContentView(R.layout.activity_music_list);

        initViews();

        initDatas();

        // 获得FragmentManager ,拿到音乐列表Fragment
        mFragmentManager = getSupportFragmentManager();
        // The fragment is declared in activity_music_list, so it exists once setContentView
        // returns; resetEditButton later casts it to MusicListFragment.
        mMusicListFragment = mFragmentManager.findFragmentById(R.id.music_list_fragment);

        mTransaction = mFragmentManager.beginTransaction();
        mTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        mTransaction.show(mMusicListFragment);
        mTransaction.commit();
    }

    private void initDatas() {
        if (mObject instanceof MusicFolderVO) {
            MusicFolderVO folderVO = (MusicFolderVO) mObject;
            mCurrentTitle.setText(folderVO.getDisplay());
        } else if (mObject instanceof AlbumVO) {
            AlbumVO albumVO = (AlbumVO) mObject;
            mCurrentTitle.setText(albumVO.getAlbum());
        } else {
            ArtistVO artistVO = (ArtistVO) mObject;
            mCurrentTitle.setText(artistVO.getArtist());
        }

        mBackButton.setOnClickListener(mClickListener);
    }

    private void initViews() {
        mTopbarLL = (LinearLayout) findViewById(R.id.layout_top_bar);
        mBackButton = (ImageView) findViewById(R.id.iv_music_topbar_back);
        mCurrentTitle = (TextView) findViewById(R.id.tv_music_topbar_title);
        mContainerLayout = (LinearLayout) findViewById(R.id.layout_music_list_container);
        mTopAlertMessageRL = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);

        // measure(0, 0) passes unspecified size specs, so the bar reports its natural height
        // before the first layout pass.
        if (mTopbarLL.getMeasuredHeight() == 0) {
            mTopbarLL.measure(0, 0);
            mTopBarHeight = mTopbarLL.getMeasuredHeight();
        }

        // Below API 12 the container is offset with a top margin rather than setY, matching the
        // same version guard in handleTopBarHideOrShow.
        if (Build.VERSION.SDK_INT < 12) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = mTopBarHeight;
            mContainerLayout.setLayoutParams(params);
        } else {
            mContainerLayout.setY(mTopBarHeight);
        }
    }

    /**
     * A resource id of -1 shows nothing. The banner is measured first when it has no height yet,
     * so it has a size before it is shown.
     */
    public void showTipsOnTop(int mStringResId) {
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (mStringResId != -1) {
            DebugLog.i(TAG,
                    "显示顶部错误信息==>" + getResources().getString(mStringResId));
            mTopAlertMessageRL.setAlertText(mStringResId);
            mTopAlertMessageRL.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean handleTopBarHideOrShow(MotionEvent event, float downY) {
        boolean consumed = false;
        if (Build.VERSION.SDK_INT >= 12) {
            int action = event.getAction();
            float curScrollViewTop = mTopbarLL.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsFirstMove) {
                        mPreY = event.getRawY();
                        mIsFirstMove = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture with no DOWN seen here starts tracking on its first MOVE, so no
                    // step is applied for that event.
                    if (mIsFirstMove) {
                        mPreY = event.getRawY();
                        mIsFirstMove = false;
                        consumed = true;
                    } else {
                        mCurY = event.getRawY();
                        // Example: bar at Y 0, height 100, and the finger moves from raw Y 500 to
                        // 470. Then distance is -30 and the target is -30, which is inside (-100,
                        // 0], so the bar moves to -30 and the container to 70.
                        distance = mCurY - mPreY;
                        mPreY = mCurY;
                        float desListViewTop = curScrollViewTop + distance;
                        if ((desListViewTop > -mTopbarLL.getMeasuredHeight())
                                && (desListViewTop <= 0)) {
                            mTopbarLL.setY(desListViewTop);
                            mContainerLayout.setY(mTopbarLL.getMeasuredHeight() + desListViewTop);
                            consumed = true;
                        } else if (desListViewTop <= -mTopbarLL.getMeasuredHeight()) {
                            mTopbarLL.setY(-mTopbarLL.getMeasuredHeight());
                            mContainerLayout.setY(0);
                        } else {
                            mTopbarLL.setY(0);
                            mContainerLayout.setY(mTopbarLL.getMeasuredHeight());
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Used only when the last step was 0. For example, a gesture that started at
                    // 600 and ended at 550 gives -50, so the bar is hidden.
                    int totalDistance = (int) (event.getRawY() - downY);
                    if (distance < 0 || (distance == 0 && totalDistance < 0)) {
                        ViewPropertyAnimator va1 = mTopbarLL.animate();
                        va1.translationY(-mTopbarLL.getMeasuredHeight());
                        mContainerLayout.animate().translationY(0);
                        // Tells the list fragment that the bar is now hidden (true) or shown
                        // (false).
                        resetEditButton(true);
                    } else if (distance > 0 || (distance == 0 && totalDistance > 0)) {
                        ViewPropertyAnimator va1 = mTopbarLL.animate();
                        va1.translationY(0);
                        va1 = mContainerLayout.animate();
                        va1.translationY(mTopbarLL.getMeasuredHeight());
                        resetEditButton(false);
                    }
                    // Clears the tracking state so the next gesture records a fresh start point.
                    mIsFirstMove = true;
                    distance = 0;
                    break;
            }
        }
        return consumed;
    }

    private void resetEditButton(boolean editable) {
        ((MusicListFragment) mMusicListFragment).resetEditButton(editable);
    }

    public boolean isViewFloat() {
        return mViewFloat;
    }

    public void setViewFloat(boolean viewFloat) {
        mViewFloat = viewFloat;
    }

    /**
     * The back arrow in the top bar leaves the screen the same way the system back key does.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
