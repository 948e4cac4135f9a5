/*
 * Keeps the favorite file paths in memory and edits them either directly or through a transaction.
 * The committed list is static, so every instance shares the same paths, while each instance holds
 * its own pending list. startTransaction copies the committed paths into the pending list and
 * sends addPath and removePath there; endTransaction copies the pending list back and saves it
 * through MyFavoriteXMLManager, while cancelTransaction drops the pending edits.
 */
package com.huawei.android.ttshare.util.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义主页面Favorite管理类
 */
public class MyFavoriteManager implements IMyFavoriteManager {

    private static List<String> favoriteFileList = new ArrayList<String>();

    /**
     * While true, addPath and removePath change only the pending list, and the committed list
     * stays as it was until endTransaction.
     */
    private boolean transaction = false;

    private MyFavoriteXMLManager xmlManager = MyFavoriteXMLManager.getInstance();

    private List<String> updateFavoriteFileList = new ArrayList<String>();

    @Override
    public void addPath(String path) {
        if (transaction) {
            // Duplicates are skipped, so each path appears at most once in either list.
            if (!updateFavoriteFileList.contains(path))
                updateFavoriteFileList.add(path);
        } else {
            if (!favoriteFileList.contains(path))
                favoriteFileList.add(path);
        }
    }

    @Override
    public void removePath(String path) {
        if (transaction) {
            if (updateFavoriteFileList.contains(path))
                updateFavoriteFileList.remove(path);
        } else {
            if (favoriteFileList.contains(path))
                favoriteFileList.remove(path);
        }
    }

    @Override
    public void clear() {
        // Only the committed in-memory list is emptied; nothing is written to the XML file here.
        favoriteFileList.clear();
    }

    @Override
    public int getState(String path) {
        // Reads the committed list, so edits made inside an open transaction do not show here
        // until endTransaction.
        if (favoriteFileList.contains(path)) {
            return IS_FAVORITE;
        } else {
            return NOT_FAVORITE;
        }

    }

    @Override
    public int getTransState(String path) {
        if (updateFavoriteFileList.contains(path)) {
            return IS_FAVORITE;
        } else {
            return NOT_FAVORITE;
        }

    }

    @Override
    public final List<String> getFavorite() {
        List<String> temp = new ArrayList<String>();
        // The caller gets a copy, so changing the returned list does not change the stored
        // favorites.
        temp.addAll(favoriteFileList);
        return temp;

    }

    @Override
    public void startTransaction() {
        updateFavoriteFileList.clear();
        updateFavoriteFileList.addAll(favoriteFileList);
        transaction = true;

    }

    @Override
    public void endTransaction() {
        favoriteFileList.clear();
        favoriteFileList.addAll(updateFavoriteFileList);
        updateFavoriteFileList = new ArrayList<String>();
        transaction = false;
        // The whole committed list is written out on each commit.
        xmlManager.saveFavoriteList(favoriteFileList);
    }

    @Override
    public void cancelTransaction() {
        updateFavoriteFileList.clear();
        transaction = false;
    }

}
