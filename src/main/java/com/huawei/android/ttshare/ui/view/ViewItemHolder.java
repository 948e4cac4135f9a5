/*
 * Plain holder of public references to one list row's views, together with a File and a position.
 * It has no behaviour, so the code that fills it decides which fields are set.
 */
package com.huawei.android.ttshare.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class ViewItemHolder
{
    public ImageView mArrowView;

    public ImageView mImageIcon;

    public ImageView mImageIconBG;

    public ImageView mFileShare;

    public ImageView mFileVideo;

    public LinearLayout mItemLayout;

    public LinearLayout mVideoLayout;

    public File mFile;

    public TextView mSectionName;

    public TextView mText;

    public TextView mAuthor;

    public TextView textFileInfo;

    public TextView mFolderName;

    public TextView mFolderCount;

    public View mAboveDivider;

    public ImageView belowLine;

    public ImageView mAudioPlayFlag;

    /**
     * Starts at -1 until a position is assigned.
     */
    public int position = -1;

    public ImageView mCheckBox;

    public ImageView mCheckBox2;

    public TextView mTxtDisplay;

    public Button mAcceptBtn;

    public Button mRejectBtn;

    public ImageView mUploadBG;

    public ImageView mUploadFlag;

    public ImageView mBoardIcon;

    public RelativeLayout mContentlayout;
}
