/*
 * Shows a full-screen guide of five swipeable pages, where the last page holds a scrollable text,
 * a checkbox and cancel and allow buttons. onCreate reads the first-entry preference and the
 * launching screen from the intent, builds the pages and indicator dots in addHelperGuideViews,
 * and hands the same view list to the inner pager adapter. The page callbacks move the checked dot
 * and, once scrolling settles on the last page, write to the default shared preferences that the
 * guide has been seen. The allow button, or back when launched from the loading screen, opens
 * HomeActivity and closes the guide. onDestroy recycles the decoded bitmaps.
 */
package com.huawei.android.ttshare.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HelpGuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	/**
	 * Preference key in the default shared preferences; savePreference stores false under it, and
	 * a missing value reads as true.
	 */
	public static final String USER_FIRST_TIME_ENTER = "user fist time enter";

	public static final int FLING_DISTANCE = 120;

	/**
	 * Intent extra key telling which screen launched the guide, with one of the three values
	 * below; only LOADING_ACTIVITY changes what the back key does.
	 */
	public static final String RECORD_WHERE_FROM = "Record_from_which_activity";
	public static final int LOADED_ACTIVITY = 0;
	public static final int SETTING_ACTIVITY = 1;
	public static final int LOADING_ACTIVITY = 2;
	/**
	 * Stays LOADED_ACTIVITY unless the launching intent carries RECORD_WHERE_FROM.
	 */
	protected int fromWhichActivity = LOADED_ACTIVITY;
	/**
	 * Read in onCreate; while true, onPageScrolled adds two to count per call on the last page
	 * instead of one.
	 */
	protected boolean userFirstEnterFlag = true;
	protected ViewPager mViewPager = null;
	protected ArrayList<View> mViewsList = new ArrayList<View>();
	protected List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	protected ScrollView mSecretText = null;
	protected TextView mSecretTextView = null;

	protected ImageView mCheckBtn = null;

	protected Button mCancelBtn = null;
	protected Button mAllowBtn = null;
	/**
	 * Checkbox state, flipped by mCheckBoxListener and read by the allow button to decide whether
	 * to store the flag.
	 */
	protected Boolean isChecked = false;
	protected ImageView mHelpButtomView = null;
	/**
	 * Index of the selected page, set by onPageSelected; the last-page checks compare it with
	 * mViewsList.size() - 1, which is 4 for five pages.
	 */
	protected int mHelp_Page = 0;
	private SharedPreferences mSharedPreferences = null;
	protected int[] mPageImageID = null;
	float lastX;
	float disctanceX;
	/**
	 * Counts onPageScrolled calls made while the last page is selected; it is never reset, and
	 * saving in onPageScrollStateChanged needs it to be at least 1.
	 */
	private int count = 0;
	private LinearLayout drops_layout;
	/** ImageView数组 **/
	private ImageView[] imageViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of true makes a device with no stored value count as a first entry.
		userFirstEnterFlag = mSharedPreferences.getBoolean(USER_FIRST_TIME_ENTER, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = getIntent();
		if (intent.hasExtra(RECORD_WHERE_FROM)) {
			fromWhichActivity = intent.getIntExtra(RECORD_WHERE_FROM, LOADED_ACTIVITY);
		}
		// Full-screen flags are set before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.helpguide_layout);
		// Must follow setContentView, because it looks up drops_layout in the activity's own
		// layout; it must also run before the adapter is created, since the adapter shares
		// mViewsList.
		addHelperGuideViews();

		mViewPager = (ViewPager) findViewById(R.id.helpguide_viewpager);
		// The adapter keeps a reference to mViewsList, so the pages it shows are exactly the five
		// views built above.
		mViewPager.setAdapter(new MyPagerAdapter(mViewsList, this));
		mViewPager.setOnPageChangeListener(this);

		// Routes touches on the pager to this activity's onTouch, which shields the last page's
		// text from page swipes.
		mViewPager.setOnTouchListener(this);

	}

	private void addHelperGuideViews() {
		// Page order is fixed by the order of these adds; index 4 is the last page, which holds
		// the controls looked up below.
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_1, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_2, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_3, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_4, null));
		mViewsList.add(View.inflate(this, R.layout.helpguide_view_5, null));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Each bitmap is decoded for the screen density, and its index matches the page that
		// displays it.
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this,
				R.drawable.helpguide_imageview_1, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this,
				R.drawable.helpguide_imageview_2, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this,
				R.drawable.helpguide_imageview_3, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this,
				R.drawable.helpguide_imageview_4, metrics.densityDpi));
		mBitmaps.add(Util.createBitmapAccordingToTargetDensity(this,
				R.drawable.helpguide_imageview_5, metrics.densityDpi));
		ImageView iv = (ImageView) mViewsList.get(0).findViewById(R.id.img);
		iv.setImageBitmap(mBitmaps.get(0));
		iv = (ImageView) mViewsList.get(1).findViewById(R.id.img);
		iv.setImageBitmap(mBitmaps.get(1));
		iv = (ImageView) mViewsList.get(2).findViewById(R.id.img);
		iv.setImageBitmap(mBitmaps.get(2));
		iv = (ImageView) mViewsList.get(3).findViewById(R.id.img);
		iv.setImageBitmap(mBitmaps.get(3));
		iv = (ImageView) mViewsList.get(4).findViewById(R.id.img);
		iv.setImageBitmap(mBitmaps.get(4));
		mSecretText = (ScrollView) mViewsList.get(4).findViewById(
				R.id.secret_text);
		mCancelBtn = (Button) mViewsList.get(4).findViewById(
				R.id.secret_cancel_btn);
		mAllowBtn = (Button) mViewsList.get(4).findViewById(
				R.id.secret_true_btn);
		mCheckBtn = (ImageView) mViewsList.get(4).findViewById(
				R.id.noneed_notic_checkbox);

		// While a finger moves over the scroll text, the pager is told not to intercept, so
		// dragging the text scrolls it instead of turning the page; up or cancel hands control
		// back. Returning false lets the ScrollView still handle the event.
		mSecretText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mViewPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					mViewPager.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_CANCEL:
					mViewPager.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				return false;
			}
		});

		mCheckBtn.setOnClickListener(mCheckBoxListener);
		mCancelBtn.setOnClickListener(mCancelBtnListener);
		mAllowBtn.setOnClickListener(mAllowBtnListener);

		mSecretTextView = (TextView) mViewsList.get(4).findViewById(
				R.id.secret_textview);
		// LinkMovementMethod makes links in this text respond to taps.
		mSecretTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// 绑定布局文件
		drops_layout = (LinearLayout) findViewById(R.id.drops_layout);
		// One dot per page, so five here; only dot 0 starts checked, to match the pager's first
		// page.
		imageViews = new ImageView[mViewsList.size()];
		for(int i = 0; i < mViewsList.size(); i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageViews[i] = imageView;
			if(i == 0){
				imageViews[i].setBackgroundResource(R.drawable.drop_checked);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.drop_unchecked);
			}
			drops_layout.addView(imageViews[i]);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Recycles each bitmap that is non-null and not yet recycled, then clears the list so no
		// recycled bitmap stays referenced, all before the base class is destroyed.
		for (Bitmap bp : mBitmaps) {
			if (null != bp && (!bp.isRecycled())) {
				bp.recycle();
			}
		}
		mBitmaps.clear();
		super.onDestroy();
	}

	protected android.view.View.OnClickListener mCheckBoxListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the flag and swaps the checkbox drawable to match it.
			if (isChecked) {
				isChecked = false;
				mCheckBtn
						.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
			} else {
				isChecked = true;
				mCheckBtn
						.setBackgroundResource(R.drawable.transferrecord_item_checkd);
			}
		}
	};
	protected android.view.View.OnClickListener mCancelBtnListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel only closes the guide, without writing either preference.
			finish();
		}
	};
	protected android.view.View.OnClickListener mAllowBtnListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// "secretallow" is stored as true only when the box is ticked; LoadingActivity reads
			// this key to pick HomeActivity over this guide. The user is taken home either way.
			if (isChecked) {
				SharedPreferenceManager.getInstance().putBoolean(
						"secretallow", true);
			}
			goToActivity();
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The break sits inside the if, so back pressed on a guide launched from any other screen
		// falls through to default and normal back handling.
		case KeyEvent.KEYCODE_BACK:
			if (fromWhichActivity == LOADING_ACTIVITY) {
				savePreference();
				goToActivity();
				handled = true;
				break;
			}
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	public void savePreference() {
		// commit writes the value synchronously before returning.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(HelpGuideActivity.USER_FIRST_TIME_ENTER, false);
		editor.commit();
	}

	protected void goToActivity() {
		Intent intent = new Intent();
		// SINGLE_TOP with CLEAR_TOP reuses a HomeActivity already in the task and removes
		// activities above it; finish then keeps the guide off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println(" ----------- >>> state chaged : " + state);

		// State 0 is the idle state. Example: the user swipes from page 3 to page 4,
		// onPageSelected sets mHelp_Page to 4, a scroll callback reporting position 4 raises count
		// to 1 or more, and the idle state then saves the preference.
		if (state == 0 && (mViewsList.size() - 1 == mHelp_Page) && count >= 1) {
			savePreference();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the selected page and the reported position must be the last index for a call to
		// count.
		if (mViewsList.size() - 1 == mHelp_Page
				&& mViewsList.size() - 1 == position) {
			count++;
		}
		if (userFirstEnterFlag && mViewsList.size() - 1 == mHelp_Page
				&& mViewsList.size() - 1 == position) {
			count++;
		}
	}

	@Override
	public void onPageSelected(int position) {
		mHelp_Page = position;
		// Gives only the dot at position the checked drawable and resets all the others.
		for (int i = 0; i < imageViews.length; i++) {
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.drop_unchecked);

			} else {
				imageViews[position].setBackgroundResource(R.drawable.drop_checked);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only on the last page, a touch whose y lies between the scroll text's top and bottom
		// asks the text's parent not to intercept. Returning false leaves the event to the pager.
		if (mViewsList.size() - 1 == mHelp_Page) {
			float curY = event.getY();
			if (curY > mSecretText.getTop() && curY < mSecretText.getBottom()) {
				mSecretText.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return false;
	}

	/**
	 * Serves a fixed list of ready-made views, and each page's key object is the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<View> mViewList = null;

		public MyPagerAdapter(List<View> viewList, Context context) {
			super();
			mViewList = viewList;
			mContext = context;
		}

		/**
		 * 获得页卡个数*
		 */
		@Override
		public int getCount() {
			// Five for the list built in addHelperGuideViews.
			return mViewList.size();
		}

		/**
		 * 是否需要创建一个对应的页卡，view:表示当前页卡，object:需要展示的页卡*
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** 销毁position位置的页卡 **/
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
			// Removing the page's view from the container is followed by a finishUpdate call on
			// the same container.
			finishUpdate(container);
		}

		/** 实例化position位置上的页卡 **/
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			((ViewPager) container).addView(mViewList.get(position));
			// Returns the view just added, so isViewFromObject can match it to its key by
			// identity.
			return mViewList.get(position);
		}
	}

}
