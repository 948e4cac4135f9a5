/*
 * Home-screen group tile showing counts of pictures, videos, music and folders, each in its own
 * tappable item. initLayout inflates activity_home_group into this layout, looks up the child
 * views, and attaches one shared click listener to the four items. updateLayout stores a
 * MediaGroupStat and fills in the counts and picture. Taps then call the matching
 * OnAccessGroupContentListener method with that stored object. Before the first updateLayout call,
 * taps pass null.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.ui.vo.MediaGroupStat;

public class GroupRelativeLayout extends RelativeLayout {
	private Context mContext;
	private RelativeLayout mRlPictureItem;
	private RelativeLayout mRlVideoItem;
	private RelativeLayout mRlMusicItem;
	private RelativeLayout mRlFolderItem;
	private ImageView mIvDefaultPicture;
	private TextView mTvPictureCount;
	private TextView mTvVideoCount;
	private TextView mTvMusicCount;
	private TextView mTvFolderCount;
	
	/**
	 * Optional. While it is unset, taps on the items are ignored.
	 */
	private OnAccessGroupContentListener mOnAccessGroupContentListener;
	/**
	 * The last value given to updateLayout, passed unchanged to every tap callback.
	 */
	private MediaGroupStat mMediaGroupStat;
	
	public interface OnAccessGroupContentListener{
		public void accessPictureContent(MediaGroupStat mediaGroupStat);
		public void accessVideoContent(MediaGroupStat mediaGroupStat);
		public void accessMusicContent(MediaGroupStat mediaGroupStat);
		public void accessFolderContent(MediaGroupStat mediaGroupStat);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is compared by identity with the four items. Since the listener is
			// attached only to them, exactly one branch runs per tap.
			if(mOnAccessGroupContentListener != null){
				if(v == mRlPictureItem){
					mOnAccessGroupContentListener.accessPictureContent(mMediaGroupStat);
				}
				if(v == mRlVideoItem){
					mOnAccessGroupContentListener.accessVideoContent(mMediaGroupStat);
				}
				if(v == mRlMusicItem){
					mOnAccessGroupContentListener.accessMusicContent(mMediaGroupStat);
				}
				if(v == mRlFolderItem){
					mOnAccessGroupContentListener.accessFolderContent(mMediaGroupStat);
				}
				
			}
		}
	};
	
	public GroupRelativeLayout(Context context) {
		super(context);
		initLayout(context);
	}
	
	public GroupRelativeLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initLayout(context);
	}
	
	public void setOnAccessGroupContentListener(OnAccessGroupContentListener onAccessGroupContentListener){
		mOnAccessGroupContentListener = onAccessGroupContentListener;
	}
	
	private void initLayout(Context context){
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View groupView = inflater.inflate(R.layout.activity_home_group, null);
		// The inflated tree is added as a child so that findViewById in initViews can reach it.
		// initViews must run after this, and bindEvents after initViews, because bindEvents uses
		// the views it finds.
		addView(groupView);
		initViews();
		bindEvents();
	}
	
	private void initViews(){
		mRlPictureItem = (RelativeLayout) findViewById(R.id.rl_item_picture);
		mRlVideoItem = (RelativeLayout) findViewById(R.id.rl_item_video);
		mRlMusicItem = (RelativeLayout) findViewById(R.id.rl_item_music);
		mRlFolderItem = (RelativeLayout)findViewById(R.id.rl_item_folder);
		mIvDefaultPicture = (ImageView)findViewById(R.id.iv_default_picture);
		mTvPictureCount = (TextView)findViewById(R.id.tv_count_picture);
		mTvVideoCount = (TextView)findViewById(R.id.tv_count_video);
		mTvMusicCount = (TextView)findViewById(R.id.tv_count_music);
		mTvFolderCount = (TextView)findViewById(R.id.tv_count_folder);
	}
	
	private void bindEvents(){
		mRlPictureItem.setOnClickListener(mOnClickListener);
		mRlVideoItem.setOnClickListener(mOnClickListener);
		mRlMusicItem.setOnClickListener(mOnClickListener);
		mRlFolderItem.setOnClickListener(mOnClickListener);
	}
	
	public void updateLayout(MediaGroupStat mediaGroupStat){
		// mediaGroupStat must be non-null, because its getters are called directly below.
		mMediaGroupStat = mediaGroupStat;
		// Concatenating with an empty string turns each count into its text, so 12 is shown as
		// "12".
		mTvPictureCount.setText(""+mediaGroupStat.getPictureCount());
		mTvVideoCount.setText(""+mediaGroupStat.getVideoCount());
		mTvMusicCount.setText(""+mediaGroupStat.getMusicCount());
		mTvFolderCount.setText(""+mediaGroupStat.getFolderCount());
		Drawable drawable = mediaGroupStat.getDefaultDrawable();
		// A null drawable leaves the current image in place, whether that is the layout's default
		// or a previous group's picture.
		if(drawable != null){
			mIvDefaultPicture.setImageDrawable(drawable);
		}
	}
}
