/*
 * Shows two swipeable tabs, upload and download, in a ViewPager whose adapter creates
 * UploadFragment and DownloadFragment. Tab headers and pager stay in step: tapping a header moves
 * the pager, and a page change posts handler messages that refresh the header highlight and the
 * toolbar. The toolbar shows either the title or a selection count read from the static FusionCode
 * counters. Other code reaches the screen through getmHandler or the static
 * FusionField.currentActivity, which is set in onCreate and cleared in onDestroy. Messages are
 * handled in handleMessage on the main looper.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class TransferRecordActivity extends BaseActivity implements Handler.Callback {

	@SuppressWarnings("unused")
	private static final String TAG = "TransferRecordActivity";
	private ViewPager viewPager;

	// need fragment Index
	private int pageIndex;

	private RelativeLayout rlUpload;

	private RelativeLayout rlDownload;

	private MyViewPagerAdapter adapter;
	
	private ImageView mBackBtn;

	private TextView tvNum;

	private LinearLayout llSelectNum;

	private TextView tvTitle;

	private TextView tvUploadTitle;

	private TextView tvDownloadTitle;

	/**
	 * Created in onCreate, so getmHandler returns null before that.
	 */
	private Handler mHandler;

	public Handler getmHandler() {

		return mHandler;

	}

	/**
	 * Page order is the order of addTab calls. FragmentStatePagerAdapter can drop and recreate
	 * pages, so getItem builds a new fragment from the stored class name and arguments each time
	 * it is called.
	 */
	public static class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final Context mContext;

		public MyViewPagerAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}

		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private final int resId;

			TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
				resId = _resId;
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(resId, tag, clss, args);
			mTabs.add(info);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int pos) {
			// A position beyond the added tabs throws IndexOutOfBoundsException from the list.
			TabInfo info = mTabs.get(pos);
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls in the two init methods.
		setContentView(R.layout.transferrecord_activity);
		initRelativeLayout();
		InitViewPager();
		// Published statically so other classes can reach this activity. onDestroy clears it.
		FusionField.currentActivity = this;
		mHandler = new Handler(this);
		// The upload screen is tracked first because page 0 is shown at start.
		GoogleAnalyticsParser.sendTrackerView(this, "TransferRecord-Upload");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FusionField.currentActivity = null;
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager_transferrecord);
		adapter = new MyViewPagerAdapter(this);
		// Position 0 is upload and 1 is download. The same indices are used by MyOnClickListener
		// and by the highlight in message 3007.
		adapter.addTab(0, "upload",
				UploadFragment.class, null);
		adapter.addTab(1, "download",
				DownloadFragment.class, null);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(pageIndex);
	}

	private void initRelativeLayout() {
		rlUpload = (RelativeLayout) findViewById(R.id.tab_upload);
		rlDownload = (RelativeLayout) findViewById(R.id.tab_download);
		rlUpload.setSelected(true);
		rlUpload.setOnClickListener(new MyOnClickListener(0));
		rlDownload.setOnClickListener(new MyOnClickListener(1));

		tvNum = (TextView) findViewById(R.id.num);
		tvTitle = (TextView) findViewById(R.id.toolbar_title_transferrecord);
		llSelectNum = (LinearLayout) findViewById(R.id.toolbar_title_selectnum);
        tvUploadTitle = (TextView)findViewById(R.id.tr_upload_title);
        tvDownloadTitle = (TextView)findViewById(R.id.tr_download_title);
        mBackBtn = (ImageView)findViewById(R.id.btn_back_trans);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TransferRecordActivity.this.finish();
            }
        });

	}

	/**
	 * Maps a header to its pager page. The header highlight changes only later, through
	 * onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Reads the pager's current item instead of the argument. The messages are queued, so
			// the toolbar and highlight update after this callback returns.
			int currIndex = viewPager.getCurrentItem();
			if (currIndex == 0) {
				GoogleAnalyticsParser.sendTrackerView(TransferRecordActivity.this, "TransferRecord-Upload");
				// Page 0 posts 3005 to show the upload count, and page 1 posts 3002 for the
				// download count.
				mHandler.sendEmptyMessage(3005);
			}else if(currIndex == 1){
				GoogleAnalyticsParser.sendTrackerView(TransferRecordActivity.this, "TransferRecord-Download");
				mHandler.sendEmptyMessage(3002);
			}
			
			// refresh the tab highlight
			mHandler.sendEmptyMessage(3007);
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public boolean handleMessage(Message message) {

		// 3001 and 3002 show the download count, and 3004 and 3005 show the upload count. A count
		// of zero shows the title and hides the count row; a count of 3 hides the title and shows
		// "3". 3003 and 3006 show the title and reset the matching counter to 0.
		switch (message.what) {
		case 3001:
			if(0 == FusionCode.downloadSelectNum){
			    tvTitle.setVisibility(View.VISIBLE);
			    llSelectNum.setVisibility(View.GONE);
			}else {
			    tvTitle.setVisibility(View.GONE);
			    llSelectNum.setVisibility(View.VISIBLE);
			    tvNum.setText(String.valueOf(FusionCode.downloadSelectNum));
			}

			break;
		case 3002:
			if(0 == FusionCode.downloadSelectNum){
				tvTitle.setVisibility(View.VISIBLE);
				llSelectNum.setVisibility(View.GONE);
			}else {
				tvTitle.setVisibility(View.GONE);
				llSelectNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(FusionCode.downloadSelectNum));
			}
			break;
		case 3003:
			tvTitle.setVisibility(View.VISIBLE);
	        llSelectNum.setVisibility(View.GONE);
			FusionCode.downloadSelectNum = 0;
			break;
		case 3004:
			if(0 == FusionCode.uploadSelectNum){
				tvTitle.setVisibility(View.VISIBLE);
				llSelectNum.setVisibility(View.GONE);
			}else {
				tvTitle.setVisibility(View.GONE);
				llSelectNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(FusionCode.uploadSelectNum));
			}
			break;
		case 3005:
			if(0 == FusionCode.uploadSelectNum){
				tvTitle.setVisibility(View.VISIBLE);
				llSelectNum.setVisibility(View.GONE);
			}else {
				tvTitle.setVisibility(View.GONE);
				llSelectNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(FusionCode.uploadSelectNum));
			}
			break;
		case 3006:
			tvTitle.setVisibility(View.VISIBLE);
			llSelectNum.setVisibility(View.GONE);
			FusionCode.uploadSelectNum = 0;
			break;
		case 3007:
		    // The current tab's header is selected with white text, and the other header gets the
		    // tr_upload_title color. Any other index leaves both headers unchanged.
		    int currIndex = viewPager.getCurrentItem();
			if(currIndex == 0){
                rlUpload.setSelected(true);
                rlDownload.setSelected(false);
			    tvDownloadTitle.setTextColor(getResources().getColor(R.color.tr_upload_title));
			    tvUploadTitle.setTextColor(getResources().getColor(R.color.color_white));
			}else if(currIndex ==1){
                rlUpload.setSelected(false);
                rlDownload.setSelected(true);
                tvUploadTitle.setTextColor(getResources().getColor(R.color.tr_upload_title));
                tvDownloadTitle.setTextColor(getResources().getColor(R.color.color_white));
                
            }
		    break;
		default:
			break;
		}

		// Returns true for every message, including unknown codes, so none is passed on.
		return true;
	}

}
