package com.huawei.android.ttshare.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * System queries.
 */
public class SystemUtils {
    /**
     * The root paths of all mounted storage cards: the primary external storage first, then the
     * roots of the app's external files dirs on the other volumes.
     */
    public static List<String> getAllSDcards(Context context) {
        List<String> cards = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cards.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!cards.contains(root)) {
                    cards.add(root);
                }
            }
        }
        return cards;
    }
}
