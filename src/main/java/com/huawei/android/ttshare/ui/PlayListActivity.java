/*
 * Hosts a three-page pager of PlayListFragment, AlbumListFragment and ArtistListFragment under a
 * tab strip and a top toolbar that slides out of view when the user drags vertically. The pager
 * forwards its touches to onDispatchTouchEvent, which first decides whether a gesture is mainly
 * vertical and then hands it to handleTitleTabHideOrShow. That method moves the toolbar and pager
 * together and snaps them open or closed on release. Pages are fetched by fixed positions 0 to 2
 * through the adapter's instantiateItem, so the addTab order in setDefaultValues is relied on
 * everywhere. A REQUEST_CODE result pushes the playing item and state into the pages and passes
 * them back to this activity's caller.
 */
package com.huawei.android.ttshare.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.ui.fragment.AlbumListFragment;
import com.huawei.android.ttshare.ui.fragment.ArtistListFragment;
import com.huawei.android.ttshare.ui.fragment.PlayListFragment;
import com.huawei.android.ttshare.ui.view.HandlerEventViewPager;
import com.huawei.android.ttshare.ui.view.PagerSlidingTabStrip;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity implements
        HandlerEventViewPager.OnDispatchTouchEventListner {
    private static final String TAG = "IShare.Music.PlayListActivity";
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTab; // 页签
    private RelativeLayout mTopToolBarLayout;
    private ImageView mIvBack;
    /**
     * Vertical change in raw Y between the last two move events of a drag. On release its sign
     * chooses hide or show, and it is reset to 0 afterwards.
     */
    private float distance;
    /**
     * Cached by setHeaderViewPro; mHeaderViewHeight is the toolbar's measured height and the full
     * span the toolbar slides through.
     */
    private int mHeaderViewBottom;
    private int mHeaderViewHeight;
    private float mPreY, mCurY;
    /**
     * Raw position of the last ACTION_DOWN seen while no drag is active; mStartY later serves as
     * the down position for handleTitleTabHideOrShow.
     */
    private int mStartY = -1;
    private int mStartX = 0;
    /**
     * Stays true until handleTitleTabHideOrShow takes its first reference Y for a gesture, and is
     * set back to true on release.
     */
    private boolean mIsFirstMove = true;
    /**
     * Becomes true once a gesture moves more vertically than horizontally; while it is true,
     * touches drive the toolbar instead of being measured.
     */
    private boolean mCanScrolled = false;
    private TabsAdapter mTabsAdapter;
    /**
     * Nothing in this class assigns it, so at -1 the slop test passes for every offset and only
     * the vertical-versus-horizontal comparison decides.
     */
    private int mTouchSlop = -1;
    public final static int REQUEST_CODE = 18;
    public TopAlertMessageRL mTopAlertMessageRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsParser.sendTrackerView(this, "PlayList");
        DebugLog.i(TAG, "onCreate-----");
        // The title feature must be requested before setContentView, and the later steps need the
        // inflated views, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView();
        initViews();
        bindEvents();
        setDefaultValues(savedInstanceState);
        DebugLog.i(TAG, "onCreate-----end");
    }

    private void setContentView() {
        setContentView(R.layout.activity_playlist);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves the pages and this activity's own
        // result unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String playUrl = data.getStringExtra("playing_item_extra");
            int playState = data.getIntExtra("play_state", 0);

            PlayListFragment playlistFragment = (PlayListFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, 0);
            playlistFragment.setPlayUrlAndState(playUrl, playState);
            // Only a visible playlist page is refreshed here; if another page is showing,
            // onPageSelected refreshes page 0 when the user returns to it.
            if (mViewPager.getCurrentItem() == 0) {
                try {
                    playlistFragment.pageChangedUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PlayListFragment albumListFragment = (PlayListFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, 1);
            albumListFragment.setPlayUrlAndState(playUrl, playState);
            PlayListFragment ArtistListFragment = (PlayListFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, 2);
            ArtistListFragment.setPlayUrlAndState(playUrl, playState);

            // Passes the same extras on, so whatever started this activity also learns the latest
            // playing item and state.
            Intent intent = new Intent();
            intent.putExtra("playing_item_extra", playUrl);
            intent.putExtra("play_state", playState);
            PlayListActivity.this.setResult(RESULT_OK, intent);
        }
    }

    private void initViews() {
        // 设置标题
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTab.setDividerColor(Color.TRANSPARENT);
        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
        // Sizes are given in dp and converted to pixels, e.g. 4 dp at a density of 2.0 becomes an
        // 8 px indicator.
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTab.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, dm));
        mTab.setTabBackground(android.R.color.transparent);
        mTab.setUnderlineColor(Color.TRANSPARENT);
        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, dm));
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTopAlertMessageRL = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);
        mTopToolBarLayout = (RelativeLayout) findViewById(R.id.top_toolbar_layout);
        // Must run before the pager is placed, because it supplies mHeaderViewHeight.
        setHeaderViewPro();
        // API 12以前版本设置mViewPager的位置
        if (android.os.Build.VERSION.SDK_INT < 12) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = mHeaderViewHeight;
            mViewPager.setLayoutParams(params);
        } else {
            mViewPager.setY(mHeaderViewHeight);
        }
    }

    public void showTipsOnTop(int mStringResId) {
        // A height of 0 means the banner has not been laid out yet, so it is measured first; -1
        // means no message and shows nothing.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (mStringResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>" + getResources().getString(mStringResId));
            mTopAlertMessageRL.setAlertText(mStringResId);
            mTopAlertMessageRL.show();
        }
    }

    /**
     * While true, onDispatchTouchEvent stays in its measuring phase, so the toolbar cannot be
     * dragged.
     */
    private boolean mViewFloat;

    public boolean isViewFloat() {
        return mViewFloat;
    }

    public void setViewFloat(boolean isFloat) {
        mViewFloat = isFloat;
    }

    private void setHeaderViewPro() {
        // measure(0, 0) uses unspecified specs, giving the toolbar's natural height before layout
        // has run.
        if (mHeaderViewBottom == 0) {
            mTopToolBarLayout.measure(0, 0);
            mHeaderViewBottom = mTopToolBarLayout.getBottom();
            mHeaderViewHeight = mTopToolBarLayout.getMeasuredHeight();
        }
    }

    private void bindEvents() {
        ((HandlerEventViewPager) mViewPager)
                .setOnInterceptTouchEventListner(this);
        mIvBack.setOnClickListener(mOnClickListener);
    }

    private void setDefaultValues(Bundle savedInstanceState) {
        mTabsAdapter = new TabsAdapter(this, getSupportFragmentManager());
        // Tab order fixes the positions 0, 1 and 2 that onActivityResult and
        // setFragmentEditButtonState use when casting pages.
        mTabsAdapter.addTab(R.string.title_playlist, "playlist",
                PlayListFragment.class, null);
        mTabsAdapter.addTab(R.string.title_album, "album",
                AlbumListFragment.class, null);
        mTabsAdapter.addTab(R.string.title_artist, "artist",
                ArtistListFragment.class, null);
        mViewPager.setAdapter(mTabsAdapter);
        mTab.setViewPager(mViewPager);
        mTab.setOnPageChangeListener(mChangeListener);
        // With three pages, a limit of 2 keeps every page alive, so instantiateItem hands back the
        // existing fragments instead of new ones.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    private void createThreads() {
    }

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // Runs each time the first page is selected, so it shows state delivered while another
            // page was visible.
            if (index == 0) {
                try {
                    PlayListFragment fragment = (PlayListFragment) mViewPager
                            .getAdapter().instantiateItem(mViewPager, 0);
                    fragment.pageChangedUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIvBack) {
                onBackPressed();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        // instantiateItem returns the fragment already held for this position when there is one;
        // the current page is treated as a PlayListFragment.
        PlayListFragment playListFragment = (PlayListFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
        if (playListFragment.isCurrentEditMode()) {
            return;
        }
        // Measuring phase: record the down point, and on a move switch to dragging once the
        // vertical offset exceeds the horizontal. For example, down at (100, 500) and a move to
        // (110, 530) gives offsets 10 and 30, so dragging starts.
        if (!mCanScrolled || isViewFloat()
                || playListFragment.isCurrentEditMode()) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = (int) event.getRawY();
                mStartX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = event.getRawX() - mStartX;
                int offsetY = (int) (event.getRawY() - mStartY);
                if (Math.abs(offsetX) < Math.abs(offsetY)
                        && Math.abs(offsetY) > mTouchSlop) {
                    mCanScrolled = true;
                }
                break;
            }
        } else {
            // Dragging phase: every event goes to the toolbar logic with the recorded down Y, and
            // an up or cancel ends the drag so the next gesture is measured again.
            handleTitleTabHideOrShow(event, mStartY);
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mCanScrolled = false;
            }
        }
    }

    /* 处理标题栏的隐藏和显示 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean handleTitleTabHideOrShow(MotionEvent event, float downY) {
        boolean canScrolled = false;
        if (Build.VERSION.SDK_INT >= 12) {
            int action = event.getAction();
            float curScrollViewTop = mTopToolBarLayout.getY();
            float desListViewTop = 0;
            switch (action) {
            // Only the first event of a gesture sets the reference Y. Later downs keep the earlier
            // reference until a release resets mIsFirstMove.
            case MotionEvent.ACTION_DOWN:
                if (mIsFirstMove) {
                    mPreY = event.getRawY();
                    mIsFirstMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int offsetY = (int) (event.getRawY() - downY);
                // A nonzero last-move delta decides; if the finger did not move after the
                // reference was taken, the total offset from the down point decides instead.
                boolean isHideMetionHeader = distance < 0
                        || (distance == 0 && offsetY < 0);
                boolean isShowMetionHeader = distance > 0
                        || (distance == 0 && offsetY > 0);
                if (isHideMetionHeader) {
                    // Hiding animates the toolbar up by its full height and the pager's
                    // translation to 0. It also passes true to the pages' edit buttons, and
                    // showing reverses all three.
                    ViewPropertyAnimator va = mTopToolBarLayout.animate();
                    va.translationY(0 - mHeaderViewHeight);
                    mViewPager.animate().translationY(0);
                    setFragmentEditButtonState(true);
                } else if (isShowMetionHeader) {
                    ViewPropertyAnimator va = mTopToolBarLayout.animate();
                    va.translationY(0);
                    va = mViewPager.animate();
                    va.translationY(mHeaderViewHeight);
                    setFragmentEditButtonState(false);
                }
                mIsFirstMove = true;
                distance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move only records a reference. Each later move shifts the toolbar by
                // the change since the previous move, clamped to the range from minus the header
                // height to 0, and the pager follows at that top plus the header height.
                if (mIsFirstMove) {
                    mPreY = event.getRawY();
                    mIsFirstMove = false;
                    canScrolled = true;
                } else {
                    mCurY = event.getRawY();
                    distance = mCurY - mPreY;
                    mPreY = mCurY;
                    desListViewTop = curScrollViewTop + distance;
                    // For example, with a height of 120 and the toolbar at -30, a 10 px move down
                    // gives -20, which is in range, so the toolbar goes to -20 and the pager to
                    // 100. A result of -130 clamps the toolbar to -120 and the pager to 0.
                    if (desListViewTop > -mHeaderViewHeight
                            && desListViewTop <= 0) {
                        mTopToolBarLayout.setY(desListViewTop);
                        mViewPager.setY(mHeaderViewHeight + desListViewTop);
                        canScrolled = true;
                    } else if (desListViewTop <= -mHeaderViewHeight) {
                        mTopToolBarLayout.setY(-mHeaderViewHeight);
                        mViewPager.setY(0);
                    } else {
                        mTopToolBarLayout.setY(0);
                        mViewPager.setY(mHeaderViewHeight);
                    }
                }
                break;
            default:
                break;
            }
        }
        // True only after a reference move or an in-range shift; onDispatchTouchEvent does not use
        // the value.
        return canScrolled;
    }

    /**
     * Applies the same state to all three pages, matched to their tab positions.
     */
    private void setFragmentEditButtonState(boolean state) {
        PlayListFragment playListFragment = (PlayListFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, 0);
        AlbumListFragment albumListFragment = (AlbumListFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, 1);
        ArtistListFragment artistListFragment = (ArtistListFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, 2);
        albumListFragment.setEditButtonSate(state);
        artistListFragment.setEditButtonSate(state);
        playListFragment.setEditButtonSate(state);
    }

    /**
     * Builds each page from a class name and arguments recorded by addTab; the page titles come
     * from string resources.
     */
    static class TabsAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final Context mContext;
        private final Resources mResources;

        static final class TabInfo {
            private final int resId;
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
                resId = _resId;
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        public TabsAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            mResources = mContext.getResources();
        }

        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {

            TabInfo info = new TabInfo(resId, tag, clss, args);
            mTabs.add(info);

        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // A fresh instance is created by class name only when the pager has no fragment at
            // this position.
            return Fragment.instantiate(mContext, info.clss.getName(),
                    info.args);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty string when the resource yields no text.
            return mResources.getText(mTabs.get(position).resId, "");
        }

    }
}
