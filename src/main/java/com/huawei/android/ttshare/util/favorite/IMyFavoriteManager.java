package com.huawei.android.ttshare.util.favorite;

import com.huawei.android.ttshare.util.share.IFilePathCollection;

import java.util.List;

/**
 * 自定义主页面Favorite管理接口
 */
public interface IMyFavoriteManager extends IFilePathCollection {
    // 已收藏
    public final static int IS_FAVORITE = 1;

    // 不在收藏夹中
    public final static int NOT_FAVORITE = -1;

    /**
     * 清空收藏夹
     */
    public void clear();

    /**
     * 取得收藏文件路径容器
     * @return 收藏文件路径容器
     */
    public List<String> getFavorite();
}
