package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the roots of the external storages: the primary one first, then any secondary card.
 */
public class SdCardDirUtil
{
    public static List<String> getAllExterSdcardPath()
    {
        return getAllExterSdcardPath(true, null);
    }

    /**
     * @param mountedOnly leave out the primary storage when it is not mounted
     * @param context when given, secondary cards are also looked up through the app's external
     *            folders
     */
    public static List<String> getAllExterSdcardPath(boolean mountedOnly, Context context)
    {
        List<String> paths = new ArrayList<String>();
        if (!mountedOnly
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null)
        {
            for (String path : secondary.split(":"))
            {
                addRoot(paths, path);
            }
        }
        if (context != null)
        {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null)
            {
                for (File dir : dirs)
                {
                    if (dir != null)
                    {
                        // <root>/Android/data/<package>/files
                        String path = dir.getAbsolutePath();
                        int index = path.indexOf("/Android/data/");
                        addRoot(paths, index > 0 ? path.substring(0, index) : path);
                    }
                }
            }
        }
        return paths;
    }

    private static void addRoot(List<String> paths, String path)
    {
        if (path != null && path.length() > 0 && !paths.contains(path) && new File(path).canRead())
        {
            paths.add(path);
        }
    }
}
