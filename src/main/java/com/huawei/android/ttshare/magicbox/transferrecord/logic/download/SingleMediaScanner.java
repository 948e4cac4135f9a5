/*
 * Scans one file into the media store. The constructor connects to the scanner service with the
 * application context, onMediaScannerConnected asks for the stored path to be scanned, and
 * onScanCompleted disconnects. Each instance handles one path over one connection.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.android.ttshare.app.DlnaApplication;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private String mFile_path;
 
    public SingleMediaScanner(String file_path) {
        mFile_path = file_path;
        mMs = new MediaScannerConnection(DlnaApplication.getDlnaApplicationContext(), this);
        mMs.connect();
    }
    
    @Override
    public void onMediaScannerConnected() {
        // Passing null as the MIME type lets the scanner infer the type from the file extension.
        mMs.scanFile(mFile_path, null);
    }
 
    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMs.disconnect();
    }
}
