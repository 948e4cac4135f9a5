package com.huawei.android.ttshare.ui.fragment;

/**
 * The play list's album tab: one row per album of the phone's songs, opening its songs.
 */
public class AlbumListFragment extends PlayListFragment {

    @Override
    protected void setShowType() {
        mShowType = SHOW_TYPE_ALBUM;
    }
}
