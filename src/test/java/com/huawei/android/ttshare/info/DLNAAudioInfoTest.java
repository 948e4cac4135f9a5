package com.huawei.android.ttshare.info;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An Audio row of AirShare.db read back as the tabs read it: the track number and the notification
 * flag come from their own columns.
 */
@RunWith(RobolectricTestRunner.class)
public class DLNAAudioInfoTest {

    @Test
    public void trackAndNotificationComeFromTheirColumns() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "title", "track", "is_music",
                "is_notification", "title_key" });
        cursor.addRow(new Object[] { "http://localhost/a.mp3", "a", 7, 1, 0, "a" });

        List<DLNAAudioInfo> audios = DLNAAudioInfo.getAudios(cursor);

        assertEquals(1, audios.size());
        assertEquals(7, audios.get(0).track);
        assertEquals(0, audios.get(0).isNotification);
    }
}
