/*
 * Orders download items for display. Two items with the same status, or both in status 3 or 4, are
 * compared by progress when the status is 1, or by the number after the last '/' of fileDownDate
 * when the status is 5, 3, 4 or 2; both sort larger first. Items whose statuses differ sort by
 * status in ascending order, with 3 ranked as 4. One shared instance is created on the first
 * getInstance call and reused after that.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.util.Comparator;

public class DownloadListComparator implements Comparator<DownloadItem> {

    public static DownloadListComparator comparator;

    public static DownloadListComparator getInstance() {
        if (comparator == null) {
            comparator = new DownloadListComparator();
        }

        return comparator;
    }

    @Override
    public int compare(DownloadItem first, DownloadItem second) {

        int ret = 0;

        // The second group makes a 3 and a 4 count as the same status, so they are ordered by date
        // and not by status. Equal statuses other than 1 to 5 fall through with ret 0.
        if (first.status == second.status || (first.status == 3 || first.status == 4)
                && (second.status == 3 || second.status == 4)) {

            if (first.status == 1) {

                int progress1 = Util.getProgress(first.downLen, first.fileSize);
                int progress2 = Util.getProgress(second.downLen, second.fileSize);

                // Progress is compared in reverse: 30 against 70 gives 1, so the item further
                // along sorts first.
                if (progress1 < progress2) {
                    ret = 1;
                } else if (progress1 == progress2) {
                    ret = 0;
                } else {
                    ret = -1;
                }
            } else if (first.status == 5
                    || first.status == 3
                    || first.status == 4
                    || first.status == 2) {
                // Takes the text after the last '/', so "a/b/1234" gives 1234; with no slash the
                // whole string is parsed, and text that is not a number throws
                // NumberFormatException.
                long date1 = Long.valueOf(first.fileDownDate.substring(first.fileDownDate.lastIndexOf("/") + 1,
                        first.fileDownDate.length()));

                long date2 = Long.valueOf(second.fileDownDate.substring(second.fileDownDate.lastIndexOf("/") + 1,
                        second.fileDownDate.length()));

                // Larger values sort first, as with progress above.
                if (date1 < date2) {
                    ret = 1;
                } else if (date1 == date2) {
                    ret = 0;
                } else {
                    ret = -1;
                }

            }

        } else {

            // Works on copies so that mapping 3 to 4 never changes the records; a 3 and a 4 are
            // ordered by date above and never reach here.
            int tempStatus1 = first.status;
            int tempStatus2 = second.status;

            if (tempStatus1 == 3)// 状态3排序时按状态4处理
                tempStatus1++;

            if (tempStatus2 == 3)// 状态3排序时按状态4处理
                tempStatus2++;

            // Example: 3 against 2 becomes 4 against 2, which gives 1, so the 2 sorts first.
            ret = tempStatus1 < tempStatus2 ? -1 : tempStatus1 == tempStatus2 ? 0 : 1;// 从小到大排序
        }

        return ret;
    }
}
