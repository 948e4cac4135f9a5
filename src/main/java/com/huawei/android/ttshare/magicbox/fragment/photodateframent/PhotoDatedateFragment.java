/*
 * Shows a time line of photo dates fetched from a networked box and lets the user pick one day to
 * hand back to the calling activity. onResume calls loadData while the list is empty. Its thread
 * waits for a device IP, then sends command 10 through M660XmlParser with uiCallBackListener. On
 * success the callback rebuilds photoDateList on the UI thread, folds all secret dates into one
 * row, scrolls to the date the activity passed in and calls getImageData. That sends a request
 * whose command 13 reply is accepted only when its sequence matches mCommandId, and
 * ListViewAdapter renders the shared photoDateList.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PhotoDatedateFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoDatedateFragment";
    /**
     * Date handed in by PhotoDateShowActivity to scroll to once after the first load; it is
     * emptied as soon as it has been used, so later reloads keep the user's position.
     */
    private String date;
    /**
     * Backing list for the adapter; the adapter holds this same instance, so it is cleared and
     * refilled in place on the UI thread rather than replaced.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDatedateFragment.PhotoDateInfo>();
    private CustomListView mListView;
    private View mMainView;
    private ListViewAdapter adapter;
    private M660XmlParser mXmlParser;
    private M660XmlParser.UICallBackListener uiCallBackListener;
    private int mFirstVisibleItem = 0;
    private int oldfirst = 0;
    private int newfirst = 0;
    /**
     * True once a merged secret-date row has been added during the current rebuild; reset before
     * each command 10 reply is processed.
     */
    private boolean isSecretDate = false;
    /**
     * Current polling thread. The loop in loadData runs only while this field still points at that
     * thread, so setting it to null or starting a newer poll ends the older one.
     */
    private volatile Thread mLoadThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a PhotoDateShowActivity; any other host fails this cast.
        date = ((PhotoDateShowActivity) getActivity()).getDate();

        // 实例化了回调函数
        uiCallBackListener = new M660XmlParser.UICallBackListener() {

            // Copy of the parser's list from the last command 10 reply, created on first use and
            // reused across replies.
            private ArrayList<DataBaseInfo> mDirinfo;

            @Override
            public void onError(int command, int cmdseq, final int errorType) {
                Log.d(TAG, "MagicPhotoFragment---------command=" + command + ",cmdseq=" + cmdseq + ",errorType=" + errorType);

                // CommErrorStringUtil maps the raw error type to an error kind and reports it back
                // through this listener.
                CommErrorStringUtil.UICallBackErrorListener errorListener = new CommErrorStringUtil.UICallBackErrorListener() {

                    @Override
                    public void onError(int command, int cmdseq, int errorType, int errorInfo) {
                        switch (command) {
                        // A failed date-list request (command 10) must still take down the loading
                        // indicator, otherwise the spinner stays up and the list stays hidden.
                        case 10:

                            loadingView(false);
                            break;

                        default:
                            break;
                        }

                        if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {

                            // The fragment may already be detached when the error arrives; without
                            // an activity there is nothing to show the toast on.
                            if (getActivity() == null) {
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.error_noknown, Toast.LENGTH_SHORT).show();

                                }
                            });

                        }

                        if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNLOGIN) {
                        }

                        if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                        }

                    }
                };

                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType, errorListener);
            }

            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status) {
                // Command 10 carries the list of date folders; command 13 carries one thumbnail
                // per date row.
                if (command == 10) {

                    if(mDirinfo== null){
                        mDirinfo = new ArrayList<DataBaseInfo>();
                    }
                    // The parser's list is copied right away, so the UI-thread runnable below
                    // works from this copy rather than from the parser.
                    mDirinfo.clear();
                    SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
                    isSecretDate = false;
                    mDirinfo.addAll( mXmlParser.getlistinfo());
                    Log.d(TAG, "get data" + photoDateList.size());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Rows are rebuilt from scratch each time. Only FloderDataInfo
                                // entries become rows; other DataBaseInfo types are dropped.
                                photoDateList.clear();
                                if (mDirinfo != null && mDirinfo.size() > 0) {

                                    for (int i = 0; i < mDirinfo.size(); i++) {
                                        DataBaseInfo dataBaseInfo = mDirinfo.get(i);
                                        if (dataBaseInfo instanceof FloderDataInfo) {
                                            PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                            FloderDataInfo floderData = (FloderDataInfo) dataBaseInfo;
                                            photoDateInfo.setFolderDataInfo(floderData);
                                            
                                            // All secret dates collapse into one row: the first
                                            // one found is added and flagged, and each later one
                                            // adds its count to the last row in the list. Example:
                                            // secret folders with 3 and 5 photos met one after the
                                            // other give a single row counting 8.
                                            if (Util.isSecretDate(photoDateInfo.getFolderDataInfo().getTitle(), Contents.BROSWERTYPE_DAY)) {
                                                if (!isSecretDate) {
                                                    photoDateInfo.setSecretDate(true);
                                                    photoDateList.add(photoDateInfo);// 所有的保密照片汇总到一个时间上
                                                    isSecretDate = true;
                                                }
                                                else {
                                                    PhotoDateInfo photoSecretDate = photoDateList.get(photoDateList.size() - 1);
                                                    photoSecretDate.getFolderDataInfo().setmCount(
                                                            photoSecretDate.getFolderDataInfo().getmCount() + photoDateInfo.getFolderDataInfo().getmCount());
                                                }
                                            }
                                            else {
                                                photoDateList.add(photoDateInfo);
                                            }
                                        }

                                    }
                                }
                                // The adapter already holds photoDateList, but setting it again
                                // keeps the two tied before the redraw.
                                adapter.setBeanList(photoDateList);
                                adapter.notifyDataSetChanged();
                                
                                // Scrolls once to the date the activity asked for. For the year
                                // browse type the first 4 characters of each title are compared,
                                // and for the month type the first 7. Every type also tries an
                                // exact title match. Example: date 2014-05 with the month type
                                // selects the first title that starts with 2014-05, such as
                                // 2014-05-03.
                                if (!TextUtils.isEmpty(date)) {
                                    for (int i = 0; i < PhotoDatedateFragment.this.photoDateList.size(); i++) {
                                        if (((PhotoDateShowActivity) getActivity()).getType().equals(Contents.BROSWERTYPE_YEAR)) {
                                            if (PhotoDatedateFragment.this.photoDateList.get(i).getFolderDataInfo().getTitle()
                                                    .substring(0, 4).equals(date)) {
                                                mListView.setSelection(i);
                                                date = "";
                                                break;
                                            }
                                        }
                                        else if (((PhotoDateShowActivity) getActivity()).getType().equals(Contents.BROSWERTYPE_MONTH)) {
                                            if (PhotoDatedateFragment.this.photoDateList.get(i).getFolderDataInfo().getTitle()
                                                    .substring(0, 7).equals(date)) {
                                                mListView.setSelection(i);
                                                date = "";
                                                break;
                                            }
                                        }
                                        if (PhotoDatedateFragment.this.photoDateList.get(i).getFolderDataInfo().getTitle().equals(date)) {
                                            mListView.setSelection(i);
                                            date = "";
                                            break;
                                        }
                                    }
                                    // No row matched, so the list falls back to its last row; date
                                    // is cleared either way, so this jump happens only once.
                                    if (!TextUtils.isEmpty(date)) {
                                        mListView.setSelection(PhotoDatedateFragment.this.photoDateList.size() - 1);
                                        date = "";
                                    }
                                }
                                
                                // Thumbnails are requested only after the rows exist, because the
                                // command 13 reply is matched to rows by index.
                                getImageData();
                                loadingView(false);
                            }
                        });
                    }

                } else if (command == 13) {
                    final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                    // Replies whose sequence is not that of the latest thumbnail request are
                    // stale, for example from rows that have since been rebuilt, and are dropped.
                    if (mCommandId != cmdseq) {
                        return;
                    }
                    mMediaInfo.addAll(mXmlParser.getlistinfo());

                    Log.d(TAG, "getImageData " + mMediaInfo.size());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Thumbnails are paired with rows by position, so they are applied
                                // only when the counts match; on a mismatch every row keeps the
                                // default image.
                                if (mMediaInfo.size() == photoDateList.size()) {
                                    for (int i = 0; i < mMediaInfo.size(); i++) {
                                        photoDateList.get(i).setStandImageUri(mMediaInfo.get(i).getThumailImageUrl());
                                        photoDateList.get(i).setOrientation(mMediaInfo.get(i).getOrientation());
                                    }
                                }
                                // 刷新UI
                                adapter.setBeanList(photoDateList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }

            }
        };

    }

    /**
     * Starts a background poll that sends the date-list request (command 10) for the given browse
     * type once the device IP is known. isFindD is reset first so the new loop can run.
     */
    public void loadData(final String type) {
        isFindD = false;
        // Assigning the new thread here makes any earlier poll see that it is no longer current
        // and exit.
        mLoadThread = new Thread() {
            @Override
            public void run() {

                // This polls every 100 ms until the device IP is known. The loop ends once an IP
                // is found, even if no disk is present, in which case nothing is loaded. It also
                // ends when the fragment pauses or a newer poll replaces it.
                while (!isFindD && mLoadThread == this) {

                    String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                    if (ip != null && !ip.equals("")) {
                        isFindD = true;
                        if (DlnaApplication.isHasDisk) {
                            Log.d(TAG, "start load data");
                            loadingView(true);
                            mXmlParser = M660XmlParser.getInstance(getActivity());
                            // The shared command counter is bumped so each request carries a fresh
                            // sequence number.
                            ++MagicBoxClientActivityEvent.commandId;
                            mXmlParser.getPhotosDateInfo(MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                                    MagicBoxClientActivityEvent.getmSelectedUserName(true), type,
                                    uiCallBackListener);
                        }

                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mLoadThread.start();
    }
    
    /**
     * Request parameter listing every row's date title; rebuilt by getImageData and read by the
     * thread in initloadData.
     */
    StringBuffer param = new StringBuffer("");
    /**
     * Sequence number of the latest thumbnail request; command 13 replies carrying any other
     * sequence are ignored.
     */
    int mCommandId = 0;

    /**
     * Builds the thumbnail request from the current rows and sends it; with no rows nothing is
     * sent. Example: rows titled 2014-05-01 and 2014-05-02 give the parameter
     * [2014-05-01:1:1][2014-05-02:1:1].
     */
    private void getImageData() {

        if (photoDateList== null || photoDateList.size() < 1) {
            return;
        }

        // Cleared first, so titles from an earlier build do not stay in front of the new ones.
        param.setLength(0);

        for (int i = 0; i < photoDateList.size(); i++) {

            param.append("[" + photoDateList.get(i).getFolderDataInfo().getTitle() + ":" + 1 + ":" + 1 + "]");
        }

        // A new sequence is taken for every build, which makes any reply to an earlier build
        // stale.
        mCommandId = ++MagicBoxClientActivityEvent.commandId;
        initloadData();
    }

    /**
     * Sends the thumbnail request on a new thread using param and mCommandId, but only if a device
     * IP is known at that moment; unlike loadData it neither waits nor retries.
     */
    public void initloadData() {

        new Thread() {
            @Override
            public void run() {

                String ip = DeviceFinderByATP.getInstance().getDeviceIp();

                if (ip != null && !ip.equals("")) {

                    mXmlParser = M660XmlParser.getInstance(getActivity());

                    mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(true), Contents.BROSWERTYPE_DAY, param.toString(),
                            uiCallBackListener);
                }
            }
        }.start();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter wraps photoDateList directly, so rows filled in by the callbacks show up
        // without handing over a new list.
        mMainView = inflater.inflate(R.layout.fragment_photo_date_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        adapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Both scroll callbacks are empty, so scrolling triggers no loading.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return mMainView;
    }

    @Override
    public void onPause() {
        // The device poll stops while the fragment is paused. onResume starts it again while the
        // list is still empty.
        mLoadThread = null;
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Loads only while the list is empty, so returning to a filled list does not reload it.
        // This also restarts a poll that onPause stopped before any data arrived.
        if (photoDateList != null && photoDateList.size() <= 0) {
            loadData(Contents.BROSWERTYPE_DAY);
        }

    }

    /**
     * Renders each PhotoDateInfo as a time-line row with a thumbnail, date text and photo count.
     */
    public class ListViewAdapter extends BaseAdapter {
        final Context mContext;

        public void setBeanList(List<PhotoDateInfo> beanList) {
            this.beanList = beanList;
        }

        public List<PhotoDateInfo> getBeanList() {
            return beanList;
        }

        private List<PhotoDateInfo> beanList;

        public ListViewAdapter(Context context, List<PhotoDateInfo> bookBeanlist) {
            mContext = context;
            this.beanList = bookBeanlist;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty rather than failing.
            return (null == beanList) ? 0 : beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoDateInfo item;
            item = beanList.get(position);
            
            Log.d(TAG, "getView: " + item.getStandImageUri());
            // Row views are recycled, so every child view below is reset on each call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_photo_date_list, null);
            } 
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.photo);
            ImageView circleView = (ImageView) convertView.findViewById(R.id.circle);
            ImageView pictureView = (ImageView)convertView.findViewById(R.id.picture);
            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            TextView dayORmonth =(TextView)convertView.findViewById(R.id.dayORmonth);
            
            
            
            // The default image is set first, so a recycled row does not keep the previous row's
            // thumbnail while the new one loads or when there is none.
            mImageView.setImageResource(R.drawable.common_imageview_defaultimage_grid);
            if (!TextUtils.isEmpty(item.getStandImageUri())) {
                String url = item.getStandImageUri();
                mImageView.setTag(url);
                ImageLoad.getInstance(getActivity()).refreshImageUI(mImageView, url, item.getOrientation());
            }
            
            // The merged secret row hides the day field and shows a fixed label instead of its
            // title.
            if(item.isSecretDate){
                dayORmonth.setVisibility(View.GONE);
                dateTextView.setText(getResources().getString(R.string.secret_date_photo));
                
            }else{
                // A title of three dash-separated parts is split into day and year/month. For
                // example, 2014-05-01 puts 01 in dayORmonth and 2014/05 in dateTextView. Any other
                // title is shown whole.
                String time = item.getFolderDataInfo().getTitle();
                String[] times = time.split("-");
                if(times.length==3){
                    dayORmonth.setText(times[2]);
                   dateTextView.setText(times[0]+"/"+times[1]);
                
                }else{
                    dateTextView.setText(time);
                }
                // A recycled secret row leaves dayORmonth hidden, so it is made visible again for
                // ordinary rows.
                if(dayORmonth.getVisibility()==View.GONE){
                    dayORmonth.setVisibility(View.VISIBLE);
                }   
            }
            
            // For the merged secret row this count includes the counts added while secret dates
            // were merged.
            countTextView.setText(getString(R.string.all_photos, item.getFolderDataInfo().getmCount()));
            circleView.setImageResource(R.drawable.time_shaft_gray);
            pictureView.setImageResource(R.drawable.fragment_photo_date_list_indicate_gray);
            return convertView;
        }
    }

    /**
     * One row of the time line: the date folder, the merged-secret flag, and the thumbnail URI and
     * orientation filled in later from the command 13 reply.
     */
    public class PhotoDateInfo {
        boolean isSecretDate;

        public boolean isSecretDate() {
            return isSecretDate;
        }

        public void setSecretDate(boolean isSecretDate) {
            this.isSecretDate = isSecretDate;
        }

        public FloderDataInfo getFolderDataInfo() {
            return folderDataInfo;
        }

        public void setFolderDataInfo(FloderDataInfo folderDataInfo) {
            this.folderDataInfo = folderDataInfo;
        }

        public String getStandImageUri() {
            return standImageUri;
        }

        public void setStandImageUri(String standImageUri) {
            this.standImageUri = standImageUri;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        FloderDataInfo folderDataInfo;
        String standImageUri;
        int orientation;
    }

    /**
     * Set once the polling thread has found a device IP, which ends that loop; loadData clears it
     * before starting a new poll.
     */
    public boolean isFindD = false;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Picking a row hands its title back to the calling activity with the day browse type and
        // result code 200, then closes the activity. For the merged secret row this is the title
        // of the first secret date.
        PhotoDateInfo photoDateInfo = (PhotoDateInfo) adapterView.getAdapter().getItem(position);
        String date = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date);
        intent.putExtra("TYPE", Contents.BROSWERTYPE_DAY);
        getActivity().setResult(200, intent);
        getActivity().finish();
    }

    /**
     * Switches between the loading indicator, the list and the empty view on the UI thread, so it
     * can be called from the polling thread. Despite the parameter name, true means loading is in
     * progress: the spinner is shown and both the list and the empty view are hidden.
     */
    private void loadingView(final boolean listEmpty) {

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (listEmpty) {
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.empty).setVisibility(View.GONE);

                    if (mListView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.GONE);
                    }

                } else {
                    // When loading ends, the list is shown if it has rows and the empty view is
                    // shown otherwise.
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.GONE);

                    if (photoDateList.size() > 0) {
                        mMainView.findViewById(R.id.empty).setVisibility(View.GONE);

                        if (mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMainView.findViewById(R.id.empty).setVisibility(View.VISIBLE);

                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

    }


    @Override
    public void onDestroy() {
        // In the shown flow the adapter holds this same list, so the second clear below finds it
        // already empty.
        if (photoDateList != null) {
            photoDateList.clear();
        }
        if (adapter != null && adapter.getBeanList() != null) {
            adapter.getBeanList().clear();
        }
        super.onDestroy();
    }
}
