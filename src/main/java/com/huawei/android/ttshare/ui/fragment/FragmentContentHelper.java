/*
 * Contract between the list fragments and their content loaders, generic in the data type D. The
 * various loaders return D for the whole list, a page, a date flag, a store directory or an offset
 * and limit. onPostExecute and refreshView then take that D. The constants name the view modes,
 * local or remote device flags, date groups and sort orders.
 */
package com.huawei.android.ttshare.ui.fragment;

public interface FragmentContentHelper<D> {

    public static final int NORMAL_MODE = 0;

    public static final int EDIT_MODE = 1;

    public static final int UNNORMAL_MODE = 2;

    public static final int PLAY_MODE = 3;

    public static final int LOCAL_FLAG = 0;

    public static final int REMOTE_FLAG = 1;

    public static final int TODAY = 1;

    public static final int YESETERDAY = 2;

    public static final int AGO = 3;

    public static final int SORT_BY_DATE = 0;

    public static final int SORT_BY_SHARE = 1;

    public static final int SORT_BY_CLOUD = 2;

    void clear();

    String getTitle();

    int getCurrentDataSize();

    int getDataSize();

    int getDeviceFlag();

    void refreshView(D data);

    D loadItemList();

    D loadItemListByPage(int pageNo);

    D loadItemListByDate();

    D loadItemListByDate(int flag);

    void onPostExecute(D data);

    int getCurrentModel();

    String getMediaType();

    String getMediaFileCountTitle();

    int getLoadDatasPage();

    D loadItemListByStoreDir(String storeDir);

    D loadItemListToPage(int pageNo);

    D loadItemListWithStartAndLimit(int offset, int limit);

    int getMediaSortType();

    String getStoreDir();
}
