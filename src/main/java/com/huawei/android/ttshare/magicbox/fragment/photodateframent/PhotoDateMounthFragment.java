/*
 * Shows a list of photo months fetched from a networked storage device, and returns the month the
 * user picks to the hosting activity. loadData polls on a worker thread until the device IP is
 * known, then sends the month-folder request (command 10). Its reply rebuilds photoDateList on the
 * UI thread, merges all secret months into one row, and selects the starting row. It then sends a
 * cover-image request (command 13) whose reply fills each row's thumbnail by index. Both requests
 * report to the one uiCallBackListener, and photoDateList is the same list object the adapter
 * draws from.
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

/**
 * Must be hosted by PhotoDateShowActivity, because onCreate and the reply handler cast
 * getActivity() to it; picking a row returns the month with result code 200 and finishes that
 * activity.
 */
public class PhotoDateMounthFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PhotoDatedateFragment";

    /**
     * 日期列表
     */
    private CustomListView mListView;

    /**
     * fragment的最外层视图
     */
    private View mMainView;

    /**
     * Cleared and refilled in place on the UI thread, and handed to the adapter as the same
     * instance, so notifyDataSetChanged is enough to redraw it. While it is non-empty, onResume
     * does not reload.
     */
    private List<PhotoDateInfo> photoDateList = new ArrayList<PhotoDateInfo>();
    private ListViewAdapter adapter;

    private M660XmlParser mXmlParser;

    /**
     * One listener serves both requests; the command argument of each callback tells the folder
     * reply (10) from the cover reply (13).
     */
    private M660XmlParser.UICallBackListener uiCallBackListener;
    /**
     * Set once a device IP is seen; this ends the poll loop in loadData whether or not a request
     * was actually sent.
     */
    public boolean isFindD = false;
    /**
     * Volatile so the poll thread sees the null written by onPause, or a newer thread written by a
     * later loadData, and stops because mPollThread == this fails.
     */
    private volatile Thread mPollThread;

    private int mFirstVisibleItem = 0;
    private int oldfirst = 0;
    private int newfirst = 0;

    /**
     * True once the first secret month has been added during a rebuild, so later secret months
     * fold into that row instead of adding rows.
     */
    private boolean isSecretDate = false;
    /**
     * Month to scroll to on the first load; it is cleared to "" after use so later reloads keep
     * the user's position.
     */
    private String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In day mode only the first seven characters (the year-month prefix of a day string) are
        // kept; a date shorter than seven characters throws StringIndexOutOfBoundsException here.
        if (((PhotoDateShowActivity) this.getActivity()).getType().equals(Contents.BROSWERTYPE_DAY)) {
            date = ((PhotoDateShowActivity) this.getActivity()).getDate().substring(0, 7);
        } else {
            date = ((PhotoDateShowActivity) this.getActivity()).getDate();
        }
        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            // Lazily created copy of the parser's result, reused across replies; it is filled on
            // the callback thread before the UI runnable reads it.
            private ArrayList<DataBaseInfo> mDirinfo;

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                Log.d(TAG, "MagicPhotoFragment---------command=" + command + ",cmdseq="
                        + cmdseq + ",errorType=" + errorType);
                // CommErrorStringUtil sorts the raw error into an errorInfo class and calls back
                // the inner listener below.
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener() {

                            @Override
                            public void onError(int command, int cmdseq, int errorType,
                                    int errorInfo) {
                                // A failed folder request (command 10) hides the spinner, so the
                                // list or the empty view is shown based on what photoDateList
                                // already holds.
                                switch (command) {
                                    // 获取日期目录信息
                                    case 10:
                                        loadingView(false);
                                        break;

                                    default:
                                        break;
                                }

                                // Only the unknown-error class shows a toast. It is posted to the
                                // UI thread because Toast must be shown there, and it is skipped
                                // when the fragment is no longer attached.
                                if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.error_noknown,
                                                    Toast.LENGTH_SHORT).show();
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

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status) {

                // 10: 日期目录信息, 13: 每个日期的封面图片信息
                if (command == 10) {
                    // The parser result is copied here, on the reply thread; the UI runnable below
                    // works only from this copy.
                    if (mDirinfo == null)
                        mDirinfo = new ArrayList<DataBaseInfo>();
                    mDirinfo.clear();
                    // Every folder reply resets the stored "upload_image_number" preference to
                    // zero.
                    SharedPreferenceManager.getInstance().putInt(
                            "upload_image_number", 0);
                    // Reset before the rebuild so the first secret month of this reply starts a
                    // new merged row.
                    isSecretDate = false;
                    mDirinfo.addAll(mXmlParser.getlistinfo());
                    if (getActivity() != null) {
                        Log.d(TAG, "get data" + photoDateList.size());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilt from scratch; entries that are not FloderDataInfo are
                                // skipped, so the row count can be smaller than the reply size.
                                photoDateList.clear();
                                if (mDirinfo != null && mDirinfo.size() > 0) {
                                    for (int i = 0; i < mDirinfo.size(); i++) {
                                        DataBaseInfo dataBaseInfo = mDirinfo.get(i);
                                        if (dataBaseInfo instanceof FloderDataInfo) {
                                            PhotoDateInfo photoDateInfo = new PhotoDateInfo();
                                            photoDateInfo.setFolderDataInfo(((FloderDataInfo) dataBaseInfo));
                                            // The first secret month becomes a row flagged secret.
                                            // Each later secret month adds its count to the last
                                            // row in the list and gets no row of its own, e.g.
                                            // secret months with counts 3 and 5 give one row
                                            // showing 8. The sum is written into that row's
                                            // FloderDataInfo itself.
                                            if (Util.isSecretDate(photoDateInfo.getFolderDataInfo().getTitle(),
                                                    Contents.BROSWERTYPE_MONTH)) {
                                                if (!isSecretDate) {
                                                    photoDateInfo.setSecretDate(true);
                                                    photoDateList.add(photoDateInfo);
                                                    isSecretDate = true;
                                                } else {
                                                    PhotoDateInfo photoSecretDate =
                                                            photoDateList
                                                                    .get(photoDateList
                                                                            .size() - 1);
                                                    photoSecretDate
                                                            .getFolderDataInfo()
                                                            .setmCount(photoSecretDate.getFolderDataInfo().getmCount()+ photoDateInfo.getFolderDataInfo().getmCount());
                                                }
                                            } else {
                                                photoDateList.add(photoDateInfo);
                                            }
                                        }
                                    }
                                }
                                // The adapter already holds this list; setBeanList keeps it
                                // pointing at the same object before the redraw.
                                adapter.setBeanList(photoDateList);
                                adapter.notifyDataSetChanged();
                                // In year mode a row matches when the first four characters of its
                                // title equal date; otherwise the whole title must equal date. The
                                // first match is selected and date is cleared, which also ends the
                                // search.
                                if (!TextUtils.isEmpty(date)) {
                                    for (int i = 0; i < photoDateList.size(); i++) {
                                        if (((PhotoDateShowActivity) getActivity()).getType()
                                                .equals(Contents.BROSWERTYPE_YEAR)) {
                                            if (photoDateList.get(i).getFolderDataInfo().getTitle()
                                                    .substring(0, 4).equals(date)) {
                                                mListView.setSelection(i);
                                                date = "";
                                                break;
                                            }
                                        } else {
                                            if (photoDateList.get(i).getFolderDataInfo().getTitle()
                                                    .equals(date)) {
                                                mListView.setSelection(i);
                                                date = "";
                                                break;
                                            }
                                        }
                                    }
                                    // No row matched, so the last row is selected; with an empty
                                    // list this calls setSelection(-1).
                                    if (!TextUtils.isEmpty(date)) {
                                        mListView.setSelection(photoDateList.size() - 1);
                                        date = "";
                                    }
                                }
                                // The cover request must be built after the rebuild, because it
                                // lists the titles in row order and its reply is applied by index.
                                getImageData();
                                loadingView(false);
                            }
                        });
                    }
                }  else if (command == 13) {
                    final List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                    // Only the reply to the latest cover request is used; a reply carrying an
                    // older sequence number is dropped, so it cannot overwrite rows from a newer
                    // rebuild.
                    if (mCommandId == cmdseq) {
                        mMediaInfo.addAll(mXmlParser.getlistinfo());
                        Log.d(TAG, "getImageData " + mMediaInfo.size());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Covers are assigned by index only when the reply has exactly
                                    // one entry per row; otherwise every row keeps the placeholder
                                    // image, but the list is still redrawn.
                                    if (mMediaInfo.size() == photoDateList.size()) {
                                        for (int i = 0; i < mMediaInfo.size(); i++) {
                                            photoDateList.get(i).setStandImageUri(
                                                    mMediaInfo.get(i).getThumailImageUrl());
                                            photoDateList.get(i)
                                                    .setOrientation(
                                                            mMediaInfo.get(i).getOrientation());
                                        }
                                    }
                                    adapter.setBeanList(photoDateList);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts a poll thread that checks for the device IP every 100 ms. When the IP appears and a
     * disk is present, it shows the spinner and sends the folder request for type with the next
     * global command id. With no disk the loop still ends, but no request is sent and the spinner
     * is never shown.
     */
    public void loadData(final String type) {
        isFindD = false;
        mPollThread = new Thread() {
            @Override
            public void run() {
                while (!isFindD && mPollThread == this) {
                    String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                    if (null != ip && !ip.equals("")) {
                        isFindD = true;
                        if (DlnaApplication.isHasDisk) {
                            Log.d(TAG, "start load data");
                            // loadingView posts its work to the UI thread, so it can be called
                            // from this worker thread.
                            loadingView(true);
                            mXmlParser = M660XmlParser.getInstance(getActivity());
                            // Pre-incrementing the shared counter gives this request a sequence
                            // number not used by earlier ones.
                            mXmlParser.getPhotosDateInfo(++MagicBoxClientActivityEvent.commandId,
                                    DlnaApplication.getUid(),
                                    MagicBoxClientActivityEvent.getmSelectedUserName(true), type,
                                    uiCallBackListener);
                        }
                    }
                    // The sleep also runs after a success; the loop then exits on its next check.
                    // An interrupt is only logged, and polling continues.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        };
        mPollThread.start();
    }

    /**
     * Request body built on the UI thread by getImageData and read by the worker thread in
     * initloadData.
     */
    StringBuffer param = new StringBuffer("");

    /**
     * Builds one "[title:1:1]" token per row in list order, e.g. rows titled A and B give
     * "[A:1:1][B:1:1]". It then records a new sequence number in mCommandId before sending, so the
     * reply can be matched to this request.
     */
    private void getImageData() {
        param.setLength(0);
        for (int i = 0; i < photoDateList.size(); i++) {
            param.append("[" + photoDateList.get(i).getFolderDataInfo().getTitle() + ":1:1]");
        }
        mCommandId = ++MagicBoxClientActivityEvent.commandId;
        initloadData();
    }
    /**
     * Sequence number of the newest cover request; the command 13 branch compares each reply's
     * cmdseq against it.
     */
    int mCommandId = 0;
    /**
     * Sends the cover request once on a new thread, using the day browse type and the current
     * param. If no IP is known at that moment, nothing is sent and there is no retry.
     */
    public void initloadData() {
        new Thread() {

            @Override
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (null != ip && !ip.equals("")) {
                    mXmlParser = M660XmlParser.getInstance(getActivity());
                    mXmlParser.getPhotosInfo(mCommandId,
                            DlnaApplication.getUid(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(true), Contents.BROSWERTYPE_DAY, param.toString(),
                            uiCallBackListener);
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_photo_date_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        // The adapter is given the fragment's own photoDateList, which ties later in-place refills
        // to the view.
        adapter = new ListViewAdapter(getActivity(), photoDateList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        mListView.setOnScrollListener(scrollListener);
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while the list is empty, so coming back from a pause with data already shown
        // does not refetch. The field is initialised at construction, so the null check never
        // fails.
        if (null != photoDateList && photoDateList.size() <= 0) {
            loadData(Contents.BROSWERTYPE_MONTH);
        }
    }

    @Override
    public void onPause() {
        // Stops the poll loop at its next check; a request that was already sent is not cancelled,
        // and its reply is still handled.
        mPollThread = null;
        super.onPause();
    }

    /**
     * 列表选择事件
     *
     * @param adapterView 适配器
     * @param arg1        列表当前项一些信息
     * @param position    选择项的位置
     * @param arg3        未知
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // The row title goes back as the "DATE" extra with the month type. For the merged secret
        // row this is the title of the first secret month.
        PhotoDateInfo photoDateInfo = (PhotoDateInfo)adapterView.getAdapter().getItem(position);
        String date = photoDateInfo.getFolderDataInfo().getTitle();
        Intent intent = new Intent();
        intent.putExtra("DATE", date);
        intent.putExtra("TYPE", Contents.BROSWERTYPE_MONTH);
        getActivity().setResult(200, intent);
        getActivity().finish();
    }

    /**
     * 控制文件夹列表显示，正在加载,没有数据界面
     *
     * @param listEmpty 是否显示正在加载界面，true显示正在加载界面(加载数据需要时间，显示界面提示用户在耐心等待)
     *                  false显示其它，取决于是否有数据来决定显示什么
     */
    private void loadingView(final boolean listEmpty) {
        // Callers include worker threads, so the view work is posted to the UI thread; with no
        // activity attached, nothing happens.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // true shows only the spinner. false hides the spinner and shows the list when
                // photoDateList has rows, or the empty view when it has none, as read when the
                // runnable runs.
                if (listEmpty) {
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

    /**
     * One list row. The folder info supplies the title and count; standImageUri and orientation
     * stay unset until the cover reply fills them.
     */
    public class PhotoDateInfo {
        boolean isSecretDate;
        FloderDataInfo folderDataInfo;
        String standImageUri;
        int orientation;

        public boolean isSecretDate() {
            return isSecretDate;
        }

        public void setSecretDate(boolean secretDate) {
            isSecretDate = secretDate;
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

    /**
     * Draws PhotoDateInfo rows from beanList, which in this fragment is always photoDateList.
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
            mContext = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return (beanList == null ? 0 : beanList.size());
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PhotoDateInfo item = beanList.get(position);
            Log.d(TAG, "getView: "+item.getStandImageUri());
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.fragment_photo_date_list, null);
            }
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.photo);
            ImageView circleView = (ImageView) convertView.findViewById(R.id.circle);
            TextView countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            ImageView pictureView = (ImageView) convertView.findViewById(R.id.picture);
            TextView dayORmonth = (TextView) convertView.findViewById(R.id.dayORmonth);

            // Recycled row views keep the previous row's image, so the placeholder is set first
            // and replaced only when this row has a cover URI.
            mImageView.setImageResource(R.drawable.common_imageview_defaultimage_grid);
            if (!TextUtils.isEmpty(item.getStandImageUri())) {
                String url = item.getStandImageUri();
                mImageView.setTag(url);
                ImageLoad.getInstance(getActivity()).refreshImageUI(mImageView, url, item.getOrientation());
            }
            // A secret row hides the second text field and shows a fixed label in place of its
            // title.
            if (item.isSecretDate()) {
                dayORmonth.setVisibility(View.GONE);
                dateTextView.setText(getResources().getString(R.string.secret_date_photo));
            } else {
                // A title with one hyphen, such as "A-B", shows "A" in dateTextView and "B" in
                // dayORmonth; any other title goes whole into dateTextView.
                String time = item.getFolderDataInfo().getTitle();
                String[] times = time.split("-");
                if (times.length == 2) {
                    dayORmonth.setText(times[1]);
                    dateTextView.setText(times[0]);
                } else {
                    dateTextView.setText(time);
                }
                // A recycled view may come from a secret row, whose dayORmonth was hidden, so it
                // is made visible again.
                if (dayORmonth.getVisibility() == View.GONE) {
                    dayORmonth.setVisibility(View.VISIBLE);
                }
            }

            // For the secret row this shows the merged count summed during the rebuild.
            countTextView.setText(getString(R.string.all_photos, item.getFolderDataInfo().getmCount()));
            circleView.setImageResource(R.drawable.time_shaft_gray);
            pictureView.setImageResource(R.drawable.fragment_photo_date_list_indicate_gray);
            return convertView;
        }

    }

    @Override
    public void onDestroy() {
        // The adapter holds this same list, so the second clear below acts on the already emptied
        // list.
        if (photoDateList != null) {
            photoDateList.clear();
        }
        if (adapter != null && adapter.getBeanList() != null) {
            adapter.getBeanList().clear();
        }
        super.onDestroy();
    }
}
