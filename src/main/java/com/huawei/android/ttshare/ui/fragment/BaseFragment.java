package com.huawei.android.ttshare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.PlayListItemInfo;

import java.util.List;

/**
 * Loader plumbing of the media list fragments. The subclass hands a FragmentContentHelper (what to
 * load) and an OnAsyncTaskLoader (where the result goes); loadDatas() then loads the list off the
 * main thread through the helper and hands it to onLoaderFinish on the main thread.
 */
public abstract class BaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<PlayListItemInfo>> {

    protected Handler mHandler = new Handler();

    protected FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper;

    protected OnAsyncTaskLoader<List<PlayListItemInfo>> asyncTaskLoader;

    protected DatasLoader mLoader = new DatasLoader(DlnaApplication.getsContext());

    private boolean mLoaderStarted = false;

    public void setFragmentContentHelper(FragmentContentHelper<List<PlayListItemInfo>> helper) {
        fragmentContentHelper = helper;
        mLoader.mContentHelper = helper;
    }

    public void setOnAsyncTaskLoader(OnAsyncTaskLoader<List<PlayListItemInfo>> loader) {
        asyncTaskLoader = loader;
    }

    /**
     * Each fragment has its own LoaderManager, so equal ids of two fragments do not meet.
     */
    protected int getLoaderId() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLoader();
    }

    private void startLoader() {
        if (!mLoaderStarted && asyncTaskLoader != null && fragmentContentHelper != null && getActivity() != null) {
            mLoaderStarted = true;
            getLoaderManager().initLoader(getLoaderId(), null, this);
        }
    }

    /**
     * Reloads the whole list (from the helper's first page).
     */
    public void loadDatas() {
        if (fragmentContentHelper == null) {
            return;
        }
        mLoader.mPage = fragmentContentHelper.getLoadDatasPage();
        if (!mLoaderStarted) {
            startLoader();
        } else {
            mLoader.onContentChanged();
        }
    }

    /**
     * Loads one page more of a remote device's list: the result holds every page up to it.
     */
    protected void getRemoteDataByPager() {
        if (fragmentContentHelper == null) {
            return;
        }
        mLoader.mPage++;
        mLoader.onContentChanged();
    }

    @Override
    public Loader<List<PlayListItemInfo>> onCreateLoader(int id, Bundle args) {
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<PlayListItemInfo>> loader, List<PlayListItemInfo> data) {
        if (fragmentContentHelper != null) {
            fragmentContentHelper.onPostExecute(data);
        }
        if (asyncTaskLoader != null && getActivity() != null) {
            asyncTaskLoader.onLoaderFinish(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PlayListItemInfo>> loader) {
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs the helper's query in the background: page 0 is the whole list (or the helper's store
     * folder), a later page is every item up to that page.
     */
    public static class DatasLoader extends AsyncTaskLoader<List<PlayListItemInfo>> {

        FragmentContentHelper<List<PlayListItemInfo>> mContentHelper;

        int mPage = 0;

        private List<PlayListItemInfo> mResult;

        public DatasLoader(Context context) {
            super(context);
        }

        @Override
        public List<PlayListItemInfo> loadInBackground() {
            FragmentContentHelper<List<PlayListItemInfo>> helper = mContentHelper;
            if (helper == null) {
                return null;
            }
            if (mPage > 0) {
                return helper.loadItemListToPage(mPage);
            }
            String storeDir = helper.getStoreDir();
            if (storeDir != null) {
                return helper.loadItemListByStoreDir(storeDir);
            }
            return helper.loadItemList();
        }

        @Override
        public void deliverResult(List<PlayListItemInfo> data) {
            mResult = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mResult != null) {
                deliverResult(mResult);
            }
            if (takeContentChanged() || mResult == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            onStopLoading();
            mResult = null;
        }
    }

    public interface OnAsyncTaskLoader<D> {
        void onLoaderFinish(D data);
    }

    public interface OnSetDeviceChangedListener {
        void onSetDevice(int deviceId);
    }
}
