/*
 * Lists a device's photos grouped by year and hands the tapped year back to the hosting
 * PhotoDateShowActivity. When the fragment resumes with an empty list, a poll thread waits for the
 * device IP and requests the year folders as command 10. The reply builds photoDateList on the UI
 * thread, folding every secret year into one row, and scrolls to the requested year. getImageData
 * then requests one cover image per year as command 13, and that reply fills in thumbnails by list
 * position. photoDateList is shared by the adapter, the callback runnables and loadingView, and is
 * changed only inside runOnUiThread runnables and lifecycle methods.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class PhotoDateYearFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoDatedateFragment";

    /**
     * Set by the poll thread once a non-empty device IP is seen, which ends its loop; loadData
     * resets it to false before starting a new poll.
     */
    public boolean isFindD = false;
    /**
     * Volatile so that onPause setting this to null is seen by the running poll loop, which keeps
     * going only while it is still the current thread.
     */
    private volatile Thread mPollThread;

    private ListViewAdapter adapter;

    /**
     * Backing list for the adapter; the command 10 and command 13 replies rebuild and update it in
     * place rather than replacing it.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDateYearFragment.PhotoDateInfo>();

    private CustomListView mListView;

    private View mMainView;

    private M660XmlParser mXmlParser;

    /**
     * Only written by the scroll listener; oldfirst and newfirst hold the previous and the current
     * first visible row whenever the first row changes.
     */
    private int mFirstVisibleItem = 0;

    private int oldfirst = 0;

    private int newfirst = 0;

    /**
     * Year to scroll to after the first load: four characters long when the activity opened in a
     * non-year mode. It is set to "" once used, so later reloads keep the user's scroll position.
     */
    private String date;

    /**
     * Set when the first secret-year row has been added during a rebuild, so later secret folders
     * are merged into that row instead of getting rows of their own.
     */
    private boolean isSecretDate = false;

    /**
     * Cover request argument built by getImageData and read by the initloadData thread; it is
     * reused through setLength(0) rather than reallocated.
     */
    StringBuffer param = new StringBuffer("");

    /**
     * Sequence number of the latest cover request; command 13 replies with any other cmdseq are
     * dropped as stale.
     */
    int mCommandId = 0;

    /**
     * Adapter that renders one row per year, showing its cover, its title (or the secret label)
     * and its photo count.
     */
    public class ListViewAdapter extends BaseAdapter {
        final Context mContext;

        private List<PhotoDateInfo> beanList;

        public void setBeanList(List<PhotoDateInfo> beanList) {
            this.beanList = beanList;
        }

        public List<PhotoDateInfo> getBeanList() {
            return beanList;
        }

        public ListViewAdapter(Context context, List<PhotoDateInfo> beanList) {
            this.mContext = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty so the list view can be bound before any data
            // arrives.
            return beanList == null ? 0 : beanList.size();
        }

        @Override
        public Object getItem(int i) {
            return beanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; onItemClick reads the item through getItem(position) instead
            // of the id.
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            final PhotoDateInfo item = beanList.get(index);
            Log.d(TAG, "getView: " + item.getStandImageUri());
            // Rows are inflated only when no recycled view is given, so every field below is reset
            // on each call to clear values left over from the previous row.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_photo_date_list, null);
            }
            ImageView mImageView = (ImageView)convertView.findViewById(R.id.photo);
            ImageView mImageView2 = (ImageView)convertView.findViewById(R.id.circle);
            ImageView mImageView3 = (ImageView)convertView.findViewById(R.id.picture);
            TextView countTv = (TextView)convertView.findViewById(R.id.countTextView);
            TextView dayTv = (TextView)convertView.findViewById(R.id.dayORmonth);
            dayTv.setVisibility(View.GONE);
            TextView dateTv = (TextView)convertView.findViewById(R.id.dateTextView);
            dateTv.setTextSize(14.0f);
            dateTv.setTextColor(Color.parseColor("#A2000000"));
            // The default image goes in first, so a recycled row never shows another year's cover
            // while the new one loads or when no cover URI exists yet.
            mImageView.setImageResource(R.drawable.common_imageview_defaultimage_grid);
            if (!TextUtils.isEmpty(item.getStandImageUri())) {

                String Uri = item.getStandImageUri();
                // The URI is set as the view tag before the view is passed to ImageLoad together
                // with the orientation.
                mImageView.setTag(Uri);
                ImageLoad.getInstance(getActivity()).refreshImageUI(mImageView, Uri, item.getOrientation());
            }

            // The merged secret row shows a fixed label instead of a folder title, because it
            // stands for several folders.
            if (item.isSecretDate()) {
                dateTv.setText(getResources().getString(R.string.secret_date_photo));
            } else {
                dateTv.setText(item.getFolderDataInfo().getTitle());
            }
            // For the secret row this count is the sum built while merging in the command 10
            // handler.
            countTv.setText(getString(R.string.all_photos, item.getFolderDataInfo().getmCount()));
            mImageView2.setImageResource(R.drawable.time_shaft_gray);
            mImageView3.setImageResource(R.drawable.fragment_photo_date_list_indicate_gray);
            return convertView;
        }
    }

    /**
     * Row model pairing a year folder with the cover URI and orientation that the command 13 reply
     * fills in later.
     */
    public class PhotoDateInfo {
        boolean isSecretDate;

        FloderDataInfo folderDataInfo;

        String standImageUri;

        int orientation;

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

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Year mode uses the activity's date as is; any other mode keeps only its first four
        // characters, e.g. "2016-05" becomes "2016", so it can match a year title.
        if (((PhotoDateShowActivity)getActivity()).getType().equals(Contents.BROSWERTYPE_YEAR)) {
            date = ((PhotoDateShowActivity)getActivity()).getDate();
        } else {
            date = ((PhotoDateShowActivity)getActivity()).getDate().substring(0, 4);
        }

        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            private ArrayList<DataBaseInfo> mDirinfo;

            @Override
            public void onSuccessedSeq(final int command, int cmdseq, int status) {

                // Command 10 is the year-folder reply. The parsed list is copied into mDirinfo on
                // the callback thread, before the UI runnable reads it.
                if (command == 10) {

                    if (mDirinfo == null) {
                        mDirinfo = new ArrayList<DataBaseInfo>();
                    }
                    mDirinfo.clear();
                    SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
                    // Cleared before the UI runnable runs, so the merge in the rebuild below
                    // starts fresh on every reply.
                    isSecretDate = false;

                    mDirinfo.addAll(mXmlParser.getlistinfo());

                    // A detached fragment has no activity to post to, so the reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    Log.d(TAG, "get data" + photoDateList.size());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is rebuilt from scratch; entries of mDirinfo that are not
                            // FloderDataInfo are skipped.
                            photoDateList.clear();
                            if (mDirinfo != null && mDirinfo.size() > 0) {
                                for (int i = 0; i < mDirinfo.size(); i++) {
                                    DataBaseInfo dataBaseInfo = mDirinfo.get(i);
                                    if (dataBaseInfo instanceof FloderDataInfo) {
                                        PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                        photoDateInfo.setFolderDataInfo((FloderDataInfo)dataBaseInfo);
                                        if (Util.isSecretDate(photoDateInfo.getFolderDataInfo().getTitle(), Contents.BROSWERTYPE_YEAR)) {
                                            // All secret dates are merged into a single entry
                                            if (!isSecretDate) {
                                                photoDateInfo.setSecretDate(true);
                                                photoDateList.add(photoDateInfo);
                                                isSecretDate = true;
                                            } else {
                                                // A secret folder after the first adds its count
                                                // into the list's last entry. For example, secret
                                                // folders with 3 and 5 photos become one row with a
                                                // count of 8.
                                                PhotoDateInfo secretDateInfo = photoDateList.get(photoDateList.size() - 1);
                                                int count = secretDateInfo.getFolderDataInfo().getmCount()
                                                        + photoDateInfo.getFolderDataInfo().getmCount();
                                                secretDateInfo.getFolderDataInfo().setmCount(count);
                                                continue;
                                            }
                                        } else {
                                            photoDateList.add(photoDateInfo);
                                        }
                                    }
                                }
                            }

                            adapter.setBeanList(photoDateList);
                            adapter.notifyDataSetChanged();
                            // Selects the row whose title equals the requested year. If no title
                            // matches, the last row is selected. Either way date is cleared so
                            // this happens only once.
                            if (!TextUtils.isEmpty(date)) {

                                for (int i = 0; i < photoDateList.size(); i++) {
                                    if (photoDateList.get(i).getFolderDataInfo().getTitle().equals(date)) {
                                        mListView.setSelection(i);
                                        date = "";
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(date)) {
                                    mListView.setSelection(photoDateList.size() - 1);
                                    date = "";
                                }

                            }
                            // Cover requests depend on the row order fixed above, so they are
                            // issued only after the list is complete.
                            getImageData();
                            loadingView(false);
                        }
                    });
                } else if (command == 13) {

                    final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                    // Only the reply to the latest getImageData request is applied; replies to
                    // older requests fall through and are ignored.
                    if (mCommandId == cmdseq) {
                        mMediaInfo.addAll(mXmlParser.getlistinfo());

                        Log.d(TAG, "getImageData " + mMediaInfo.size());

                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Covers are assigned by index, so they are applied only when the
                                // reply has exactly one entry per row; otherwise the rows keep
                                // their default images.
                                if (mMediaInfo.size() == photoDateList.size()) {
                                    for (int i = 0; i < mMediaInfo.size(); i++) {
                                        photoDateList.get(i).setStandImageUri(mMediaInfo.get(i).getThumailImageUrl());
                                        photoDateList.get(i).setOrientation(mMediaInfo.get(i).getOrientation());
                                        
                                    }
                                }
                                adapter.setBeanList(photoDateList);
                                adapter.notifyDataSetChanged();
                            }

                        });

                    }
                }

            }

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                Log.d(TAG, "MagicPhotoFragment---------" + "command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                        + errorType);
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType, new CommErrorStringUtil.UICallBackErrorListener() {

                    @Override
                    public void onError(int command, int cmdseq, int errorType, int errorInfo) {

                        // A failed folder request (command 10) still hides the loading spinner, so
                        // loadingView shows either the list or the empty view.
                        switch (command) {
                            case 10:
                                loadingView(false);
                                break;
                        }

                        // An unknown error is shown as a toast, posted to the UI thread because
                        // this listener can run on a worker thread.
                        if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                        	if(getActivity() == null ){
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
                });
            }

        };

    }

    /**
     * Builds one "[title:1:1]" segment per row in list order, e.g. titles 2015 and 2016 give
     * "[2015:1:1][2016:1:1]". It then takes a fresh shared command id as mCommandId and sends the
     * request.
     */
    private void getImageData() {
        param.setLength(0);
        for (int i = 0; i < photoDateList.size(); i++) {
            param.append("[" + photoDateList.get(i).getFolderDataInfo().getTitle() + ":1:1]");
        }

        mCommandId = ++MagicBoxClientActivityEvent.commandId;
        initloadData();
    }

    private M660XmlParser.UICallBackListener uiCallBackListener;

    /**
     * Starts a thread that checks the device IP every 100 ms. Once the IP is known it issues the
     * folder request only if DlnaApplication.isHasDisk is set; the IP is never rechecked after
     * that.
     */
    public void loadData(String mPhotoShowType) {

        final String mType = mPhotoShowType;
        isFindD = false;

        mPollThread = new Thread() {
            public void run() {

                // Poll until the device IP is known
                while (!isFindD && mPollThread == this) {
                    String mCurrentIp = DeviceFinderByATP.getInstance().getDeviceIp();
                    if (mCurrentIp != null && !mCurrentIp.equals("")) {
                        isFindD = true;
                        if (DlnaApplication.isHasDisk) {
                            Log.d(TAG, "start load data");
                            // loadingView posts to the UI thread, so calling it from this worker
                            // thread is allowed.
                            loadingView(true);
                            mXmlParser = M660XmlParser.getInstance(getActivity());
                            mXmlParser.getPhotosDateInfo(++MagicBoxClientActivityEvent.commandId,
                                    DlnaApplication.getUid(),
                                    MagicBoxClientActivityEvent.getmSelectedUserName(true), mType, uiCallBackListener);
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
        mPollThread.start();

    }

    /**
     * Sends the cover request on its own thread, using the mCommandId and param prepared by
     * getImageData. If the IP has been lost, nothing is sent and the rows keep their default
     * images.
     */
    public void initloadData() {
        new Thread() {
            @Override
            public void run() {
                // Request the photo data only when the device IP is known
                String mCurrentIp = DeviceFinderByATP.getInstance().getDeviceIp();
                if (mCurrentIp != null && !mCurrentIp.equals("")) {
                    mXmlParser = M660XmlParser.getInstance(getActivity());
                    mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUid(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(true), Contents.BROSWERTYPE_DAY,
                            param.toString(), uiCallBackListener);
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_photo_date_layout, container, false);
        mListView = (CustomListView)mMainView.findViewById(R.id.fragment_list);
        // The adapter is given photoDateList itself, so later rebuilds need only
        // notifyDataSetChanged.
        adapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                mFirstVisibleItem = firstVisibleItem;
                if (newfirst != firstVisibleItem) {
                    oldfirst = newfirst;
                    newfirst = firstVisibleItem;
                }

                mListView.getChildAt(0);
            }
        };

        mListView.setOnScrollListener(mScrollListener);
        return mMainView;
    }

    @Override
    public void onPause() {
        // Stops the poll loop at its next check; a request already sent is not cancelled.
        mPollThread = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is loaded only while the list is empty, so returning to the fragment after a
        // successful load does not request it again.
        if (photoDateList != null && photoDateList.size() <= 0) {
            loadData(Contents.BROSWERTYPE_YEAR);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The folder title is returned as DATE with TYPE set to year, using result code 200, and
        // the activity finishes, so the caller receives the chosen year.
        PhotoDateInfo photoDateInfo = (PhotoDateInfo)parent.getAdapter().getItem(position);
        String date1 = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date1);
        intent.putExtra("TYPE", Contents.BROSWERTYPE_YEAR);
        getActivity().setResult(200, intent);
        getActivity().finish();
    }

    /**
     * true shows the spinner and hides both the list and the empty view. false hides the spinner
     * and then shows the list if photoDateList has rows, or the empty view if it has none.
     */
    private void loadingView(final boolean listEmpty) {

        // Skipped when the fragment is detached, so background callbacks that arrive late do not
        // touch the views.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listEmpty) {
                        // showLoading
                        mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
                        mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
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

    }

    @Override
    public void onDestroy() {
        // The adapter's list is normally this same list, so the second clear usually has no
        // further effect; it is there for the case where the adapter holds a different list.
        if (photoDateList != null) {
            photoDateList.clear();
        }
        if (adapter != null && adapter.getBeanList() != null) {
            adapter.getBeanList().clear();
        }
        super.onDestroy();
    }
}
