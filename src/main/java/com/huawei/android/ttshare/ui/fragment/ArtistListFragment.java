package com.huawei.android.ttshare.ui.fragment;

/**
 * The play list's artist tab: one row per artist of the phone's songs, opening its songs.
 */
public class ArtistListFragment extends PlayListFragment {

    @Override
    protected void setShowType() {
        mShowType = SHOW_TYPE_ARTIST;
    }
}
