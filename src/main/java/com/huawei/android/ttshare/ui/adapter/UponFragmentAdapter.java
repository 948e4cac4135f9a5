/*
 * Supplies the image player's view pager with one fragment per playlist entry and sends finished
 * downloads back to the page that asked for them. The adapter keeps a map from pager position to
 * fragment. newInstance fills it, destroyItem removes entries, and the download listeners look
 * fragments up in it to find the ImageView to update. The page count is read from the media
 * player's playlist. Each ImageFragment reads its own entry by position and loads http data
 * through ImageLoad and other data through the shared ImageDownloadManager. clearCache detaches
 * the listener and drops the map, so it ends the adapter's useful life.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageManeger;
import com.huawei.android.ttshare.magicbox.util.imageUtil.SimpleImageLoadingListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.SyncFullImageBitManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * adapter for imagePlayer's viewPager.
 */
@SuppressLint("UseSparseArrays")
public class UponFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "UponFragmentAdapter";
    public static boolean gridDerector = true;
    /**
     * Static, so the nested ImageFragment's load callbacks can reach it. Each new adapter
     * overwrites it.
     */
    private static Activity mActivity;
    /**
     * fragment position save key
     */
    public static final String POSITION_BUNDLE_KEY = "position";
    /**
     * Keyed by pager position and holds only pages the pager keeps alive: newInstance adds entries
     * and destroyItem removes them. clearCache sets it to null.
     */
    public Map<Integer, Fragment> fragments;
    public ImageDownloadManager imgDownloadMgr;
    private SyncFullImageBitManager mImageBitmapManager;

    /**
     * Registered with the ImageDownloadManager singleton in the constructor. It is called back
     * with the position the download was requested for, which is the key into fragments.
     */
    private ImageDownloadManager.OnDownloadedBitmapListener downloadedBitmapListener = new ImageDownloadManager.OnDownloadedBitmapListener() {

        @Override
        public void onDownloadedFuzzyBitmap(Bitmap fuzzyBitmap, int position) {
            // A position whose fragment was destroyed has no entry, so the blurred bitmap is
            // recycled because no view will show it.
            Fragment fm = fragments.get(position);
            if (fm != null) {
                // A detached fragment or one without a view cannot display the bitmap, so its
                // memory is freed at once.
                if (fm.getActivity() == null || fm.getView() == null) {
                    fuzzyBitmap.recycle();
                } else {
                    ((ImagePlayerActivity) fm.getActivity()).getHandler().sendEmptyMessage(1995);
                    ImageView imageFrame = (ImageView) fm.getView().findViewById(R.id.imageView);
                    imageFrame.setImageBitmap(fuzzyBitmap);
                }
            } else {
                fuzzyBitmap.recycle();
            }
        }

        @Override
        public void onDownloadedBitmap(final Bitmap bitmap, int position, boolean isDlnaUri) {
            DebugLog.i(TAG, "  onDownloadedBitmap 执行!!! ");
            try {
                // getView can return null for a fragment whose view is gone. The resulting
                // NullPointerException is caught at the end and only logged.
                Fragment fm = fragments.get(position);
                if (fm != null) {
                    final ImageView imageFrame = (ImageView) fm.getView().findViewById(R.id.imageView);
                    // With no bitmap, the default drawable is loaded on a new thread and applied
                    // on the UI thread. If that load runs out of memory, the view is cleared
                    // instead.
                    if (bitmap == null && isDlnaUri) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final Drawable d = mActivity.getResources().getDrawable(R.drawable.ic_image_playl_def);
                                    // Views may only be changed on the UI thread, so the drawable
                                    // is posted back through runOnUiThread.
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageFrame.setImageDrawable(d);
                                        }
                                    });
                                } catch (OutOfMemoryError e) {
                                    DebugLog.w(TAG, e);
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageFrame.setImageDrawable(null);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else if (bitmap == null && !isDlnaUri) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final Drawable d = mActivity.getResources().getDrawable(R.drawable.ic_image_playl_def);
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageFrame.setImageDrawable(d);
                                        }
                                    });
                                } catch (OutOfMemoryError e) {
                                    DebugLog.w(TAG, e);
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageFrame.setImageDrawable(null);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else if (bitmap != null && !isDlnaUri) {
                        DebugLog.i(TAG, "  加载原图成功   !!! ");
                    }
                }

            } catch (NullPointerException epd) {
                DebugLog.e(TAG, "onDownloadedBitmap nullpointer error ~ ");
            }
        }
    };

    /**
     * Stores the activity in the static field and registers the listener on the download manager
     * singleton before any page is created.
     */
    public UponFragmentAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        mActivity = activity;
        fragments = new HashMap<Integer, Fragment>();
        imgDownloadMgr = ImageDownloadManager.getInstance();
        imgDownloadMgr.setDownloadedBitmapListener(downloadedBitmapListener);
    }

    /**
     * Returns the field, creating a new ImageDownloadManager only if it is null.
     */
    private ImageDownloadManager getImageDownloadMgr() {
        if (imgDownloadMgr == null) {
            imgDownloadMgr = new ImageDownloadManager();
        }
        return imgDownloadMgr;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment already stored for this position, or builds and stores a new one.
        Fragment temp = newInstance(position);
        return temp;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged. All
        // pages are destroyed and rebuilt through getItem, which is how deleteItem refreshes the
        // view.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Re-read on every call, so a removal from the playlist changes the count. A null list
        // gives zero pages.
        List<PlayListItemInfo> mInfos = MediaPlayerManager.getInstance().getPlaylist(((ImagePlayerActivity) mActivity).getDeviceId_2(),
                1);
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.i(TAG, "destroyItem fragment <" + position + ">");
        // Dropping the entry keeps the download listeners from writing into a fragment that is
        // being torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // delete item
    public void deleteItem(ViewGroup container, int position) {
        // Only position is used, for logging. The item must already be gone from the playlist,
        // because getCount re-reads it when notifyDataSetChanged runs.
        DebugLog.i(TAG, "Delete fragment <" + position + ">");
        notifyDataSetChanged();
    }

    /**
     * Cancels in-going tasks and releases the bitmap manager and cached fragments.
     */
    public void clearCache() {
        if (imgDownloadMgr != null) {
            // The listener is detached before tasks are cancelled, so no callback reaches
            // fragments that are about to be dropped.
            imgDownloadMgr.setDownloadedBitmapListener(null);
            cancelInGoingTasks();
        }
        if (this.mImageBitmapManager != null) {
            mImageBitmapManager.clear();
        }
        fragments.clear();
        // newInstance and destroyItem both use fragments, so call this only once the pager no
        // longer needs pages.
        fragments = null;
    }

    /**
     * cancleInGoingTasks in ImageDownloadManager
     */
    public void cancelInGoingTasks() {
        if (imgDownloadMgr != null) {
            imgDownloadMgr.removeAllBitmapDownloadTasks();
        }
    }

    /**
     * Lazily built and configured once. It must be called before pages are created, because
     * newInstance passes the field's current value, which may still be null.
     */
    public SyncFullImageBitManager getBitmapManager() {
        if (this.mImageBitmapManager == null) {
            this.mImageBitmapManager = new SyncFullImageBitManager(mActivity);
            mImageBitmapManager.setBitmapChangedListener(mBitmapChangedListener);
            this.mImageBitmapManager.setShowThumbFirst(true);
            this.mImageBitmapManager.setDefaultBitmap(getDefaultBitMap());
        }
        return mImageBitmapManager;
    }

    public Bitmap getDefaultBitMap() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. A 400×400 image then takes
        // 320,000 bytes instead of 640,000.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Setting inDensity to the screen density makes the decoder's source and target densities
        // equal. The resource keeps its raw pixel size, with no scaling for the drawable folder it
        // came from.
        opt.inDensity = mActivity.getResources().getDisplayMetrics().densityDpi;
        // These two flags let the system reclaim the decoded pixels on platforms that honour them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        DebugLog.d(TAG, "opt.inDensity-----" + opt.inDensity);
        // 获取资源图片
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_image_playl_def, opt);
    }

    Fragment newInstance(int _position) {
        Fragment imageFragment;
        // 如果上次Fragment保存了该position指向的Fragment，则取而代之显示将要移除Fragment
        if (fragments.containsKey(_position)) {
            // Reuses the stored fragment, so its arguments and any view state stay as they were.
            imageFragment = (ImageFragment) fragments.get(_position);
        } else {
            DebugLog.i(TAG, "newInstance:" + _position);
            imageFragment = Fragment.instantiate(mActivity, ImageFragment.class.getName(), null);
            Bundle args = new Bundle();
            // The manager is wrapped in a HashMap so it can go into the Bundle through
            // putSerializable. ImageFragment unwraps it in onCreate.
            HashMap<String, SyncFullImageBitManager> syncMap = new HashMap<String, SyncFullImageBitManager>();
            syncMap.put(ImageFragment.IMAGE_MANAGER, mImageBitmapManager);
            args.putInt(POSITION_BUNDLE_KEY, _position);
            args.putSerializable(ImageFragment.IMAGE_MANAGER, syncMap);
            imageFragment.setArguments(args);
            fragments.put(_position, imageFragment);
        }
        return imageFragment;
    }

    /**
     * imageFragment
     */
    public static class ImageFragment extends Fragment {
        /**
         * Bundle key constant. The value is not read by the code below.
         */
        public static final String IMAGE_DOWNLOAD_MANAGER = "ImageDownloadManager";
        /**
         * Key used both for the Bundle entry and inside the wrapping map.
         */
        public static final String IMAGE_MANAGER = "SyncFullImageBitManager";
        Bitmap bitmap;
        private boolean isSetBitmapNull;
        /**
         * Defaults to 1 until onCreate reads the position passed in the arguments.
         */
        private int position = 1;
        private ImageView imageView;
        private ImageDownloadManager mImgDownloadMgr;
        private SyncFullImageBitManager mImageBitmapManager;
        private LinearLayout mProgressBar;
        /**
         * Set by setImage to true when the item is missing or its data is null or does not start
         * with http. Items loaded through the download manager also set it to true.
         */
        public boolean itemImageUrlisEmpty = false;

        public int getPosition() {
            return position;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Bundle argument = getArguments();
            if (argument != null) {
                // Arguments come from newInstance. Without them, position stays 1 and both
                // managers stay null.
                this.position = argument.getInt(POSITION_BUNDLE_KEY);
                this.mImageBitmapManager = null;
                @SuppressWarnings("unchecked")
                HashMap<String, SyncFullImageBitManager> synMap = (HashMap<String, SyncFullImageBitManager>) argument.getSerializable(IMAGE_MANAGER);
                if (synMap != null) {
                    this.mImageBitmapManager = synMap.get(IMAGE_MANAGER);
                }
                // Same singleton the adapter registered its listener on, so full-image results
                // reach the adapter's callback.
                mImgDownloadMgr = ImageDownloadManager.getInstance();
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            DebugLog.i(TAG, "onCreateView");
            View v = inflater.inflate(R.layout.fragment_pager, container, false);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            // Tags the view with its page position. onDestroyView later logs this tag.
            imageView.setTag(R.string.imageplayer_position_tag_key, position);
            mProgressBar = (LinearLayout) v.findViewById(R.id.myPrgress);
            // setImage needs imageView and mProgressBar assigned first.
            setImage();
            return v;
        }

        @Override
        public void onResume() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            // Same lookup that setImage and onStop use, by playlist position.
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(1, imgActivity.getDeviceId_2(),
                    position);
            // Reloads only if onStop cleared the image for an item without metadata and nothing
            // has been shown since.
            if (isSetBitmapNull && imageView != null && imageView.getDrawable() == null && item != null && item.getItemNode() != null
                    && item.getItemNode().getMetaData() == null) {
                setImage();
            }
            super.onResume();
        }

        private void setImage() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(1, imgActivity.getDeviceId_2(),
                    position);
            if (item != null && item.getItemNode() != null) {
                DebugLog.i(TAG, "GlobalVariables.FROM_MODULE:" + GlobalVariables.FROM_MODULE);
                // non-http data is loaded through the download manager
                if ((item.getItemNode().getData() != null) && (!item.getItemNode().getData().startsWith("http"))) {
                    String cleanlyUrl = matchUrl(item);
                    if (cleanlyUrl != null) {
                        mImgDownloadMgr.getFullImage(item.getId(), cleanlyUrl, position, imageView, imgActivity.getHandler());
                    }
                }
                if (item.getItemNode().getData() != null && item.getItemNode().getData().startsWith("http")) {
                    itemImageUrlisEmpty = false;
                    if (!TextUtils.isEmpty(item.getItemNode().getData())) {

                        // The encoded URL is also stored as the view's tag, replacing nothing else
                        // since the position uses a keyed tag.
                        final String url = ImageManeger.getEncodeUrl(item.getItemNode().getData());
                        imageView.setTag(url);
                        ImageLoad.getInstance(getActivity()).refreshImageUI(imageView, url, item.getItemNode().getOrientation(),
                                new SimpleImageLoadingListener() {
                            @Override
                            public void onStartLoading() {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed() {
                                // The failure message depends on whether a network is available.
                                // Both the failure and success paths hide the progress bar and
                                // tell the activity to move on to the next image.
                                if (!Utils.hasNetwork(mActivity)) {
                                    DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                                } else {
                                    DlnaApplication.showToast(R.string.unable_download, Toast.LENGTH_SHORT);
                                }
                                mProgressBar.setVisibility(View.GONE);
                                if (mActivity != null) {
                                    ((ImagePlayerActivity) mActivity).nextImageLoaderCallBack.onNextImageSeq();
                                }
                            }

                            @Override
                            public void onLoadingComplete() {

                                mProgressBar.setVisibility(View.GONE);
                                if (mActivity != null) {
                                    ((ImagePlayerActivity) mActivity).nextImageLoaderCallBack.onNextImageSeq();
                                }
                            }

                        });
                    }

                } else {
                    itemImageUrlisEmpty = true;
                }

            } else {
                itemImageUrlisEmpty = true;
            }
        }

        private String matchUrl(PlayListItemInfo item) {

            String url = item.getItemNode().getData();
            String cleanlyUrl = null;
            if ((url != null) && (StringUtils.isNetworkURI(url))) {
                // indexOf returns -1 when there is no query, so the whole URL is kept.
                int index = url.indexOf('?');
                if (index >= 0) {
                    cleanlyUrl = url.substring(0, index);
                } else {
                    cleanlyUrl = url;
                }
            } else {
                cleanlyUrl = url;
            }
            return cleanlyUrl;
        }

        @Override
        public void onStop() {
            ImagePlayerActivity imgActivity = (ImagePlayerActivity) getActivity();
            PlayListItemInfo item = MediaPlayerManager.getInstance().getPlayListItemByIndex(1, imgActivity.getDeviceId_2(),
                    position);
            if (item != null) {

                // Only items without metadata drop their image on stop. isSetBitmapNull records
                // this so that onResume reloads the image.
                if (item.getItemNode() != null && item.getItemNode().getMetaData() == null) {
                    isSetBitmapNull = true;
                    imageView.setImageDrawable(null);
                }
            } else {
                DebugLog.i(TAG, "ITEM IS NULL IN ImageFragment.onStop()!!!");
            }
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Recycles the bitmap only while the screen is on and the drawable is a
            // BitmapDrawable. Otherwise the bitmap and the imageView reference are both kept.
            PowerManager powerMgr = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerMgr.isScreenOn();
            if (isScreenOn && imageView != null && imageView.getDrawable() instanceof BitmapDrawable) {
                Log.w(TAG, "Recycle Bitmap " + imageView.getTag(R.string.imageplayer_position_tag_key));
                BitmapDrawable bitmap = (BitmapDrawable) imageView.getDrawable();
                // The isRecycled check keeps a bitmap from being recycled twice.
                if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
                    Bitmap icon = bitmap.getBitmap();
                    icon.recycle();
                }
                imageView = null;
            }
        }
    }

    /**
     * Attached to the SyncFullImageBitManager in getBitmapManager. It receives the target
     * ImageView directly instead of looking it up by position.
     */
    protected BitmapManager.BitmapChangedListener mBitmapChangedListener = new BitmapManager.BitmapChangedListener() {

        @Override
        public void onGetThumb(ImageView parentView, String urlPath, Bitmap mbitmap) {

        }

        @Override
        public void onFinished(ImageView parentView, String urlPath, Bitmap mbitmap) {
            DebugLog.i(TAG, "onFinished-----$" + urlPath);
            parentView.setImageBitmap(mbitmap);
            // On success both the loaded and timeout tags are set to true. onError sets the
            // timeout tag to false.
            parentView.setTag(R.string.imageplayer_isLoaded_tag_key, true);
            parentView.setTag(R.string.imageplayer_isTimeout_tag_key, true);
            ((ImagePlayerActivity) mActivity).getHandler().sendEmptyMessage(1995);

        }

        @Override
        public void onError(ImageView parentView, String urlPath, int errorType) {
            DebugLog.w(TAG, "onError-----$" + urlPath + "," + errorType);
            // Falls back to the manager's default bitmap, the one set from getDefaultBitMap.
            parentView.setImageBitmap(mImageBitmapManager.getDefultBitmap());
            parentView.setTag(R.string.imageplayer_isLoaded_tag_key, true);
            parentView.setTag(R.string.imageplayer_isTimeout_tag_key, false);
            ((ImagePlayerActivity) mActivity).getHandler().sendEmptyMessage(1995);

        }
    };

}
