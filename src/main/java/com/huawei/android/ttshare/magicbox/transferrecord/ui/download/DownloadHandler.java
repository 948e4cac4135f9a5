/*
 * Handles download events posted as Messages. msg.what is the event code, and msg.obj names the
 * task when it is a DownloadItem. Task events go to the DownloadManager singleton. Success, pause
 * and failure codes then re-sort the manager's list and may show a toast. Codes 901 and 8888 need
 * no task: one installs a success callback and the other shows a toast. Any unlisted code that
 * carries an item is treated as a failure.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.IDownloadSuccessCallBack;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.MagicSuccessCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketNewFileFragment;

import java.util.List;

public class DownloadHandler extends Handler {
    /**
     * Runs after each successful download. It stays null until set by the constructor,
     * setSuccessCallback or message 901.
     */
    IDownloadSuccessCallBack  mSuccessCB = null;
    
    /**
     * Both constructors use Handler(), so messages are handled on the Looper of the thread that
     * creates this object.
     */
    public DownloadHandler(){   	
    }
    
    public DownloadHandler(IDownloadSuccessCallBack cb){
        super();
        mSuccessCB = cb;
    }
    
    public void setSuccessCallback(IDownloadSuccessCallBack cb) {
        mSuccessCB = cb;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // model stays null when obj is missing or of another type, and every task case then does
        // nothing.
        DownloadItem model = null;
        if (msg.obj instanceof DownloadItem) {
            model = (DownloadItem) msg.obj;
        }
        
        switch (msg.what) {
        case 0:
            Log.v("DownloadHandler" , "DOWN_CANCEL") ;
            if(model != null){
                DownloadManager.getInstance().onCancelTask(model);
            }
            break;
        case 1:
            if (model != null) {
                DownloadManager.getInstance().onDownProcessing(model);
            }
            break;
        case 4:
            break;
        // Success is handled in order: the manager records it, the list is re-sorted, the callback
        // runs, and type-20 items are passed to a new PocketNewFileFragment through
        // pocketCinemaDownloadFinish.
        case 5:
            Log.v("DownloadHandler" , "DOWN_SUCCESS") ;
            if (model != null) {
                DownloadManager.getInstance().onDownSuccess(model);

                updateDownloadUI(5);
                if(mSuccessCB!=null){
                   mSuccessCB.execute(model);                   
                }
                // 20 = pocket cinema video
                if (20 == model.getFileType()) {
                    Log.i("info", "===========pocketCinemaDownloadFinish============");
                    PocketNewFileFragment pocketdownload = new PocketNewFileFragment();
                    pocketdownload.pocketCinemaDownloadFinish(model);
                }
            }
            break;
        case 3:
            Log.v("DownloadHandler" , "DOWN_PAUSE") ;
            if (model != null) {
                DownloadManager.getInstance().onPauseTask(model);
                updateDownloadUI(3);
            }
            break;
        case 6:
            Log.v("DownloadHandler" , "DOWN_RECEIVE_MESSAGE") ;
            if (model != null) {
                DownloadManager.getInstance().onReceiveData(model);
            }
            break;
        case 505:
            if (model != null) {
                DownloadManager.getInstance().onDownFail(model);
                updateDownloadUI(505);
            }
            break;
        case 1016:
            Log.v("DownloadHandler" , "NO_SDCARD") ;
            if(model != null){
                DownloadManager.getInstance().onDownFail(model);
                updateDownloadUI(1016);
            }
            break;
        case 520:
            if (model != null) {
                DownloadManager.getInstance().onDownFail(model);
                updateDownloadUI(520);
            }
            break;

        case 1014:
            Log.v("DownloadHandler" , "LOW_MEMORY") ;
            if (model != null) {
                DownloadManager.getInstance().onDownFail(model);
                updateDownloadUI(1014);
            }
            break;

        // Replaces any earlier callback with the MagicSuccessCallback singleton.
        case 901:
            setSuccessCallback(MagicSuccessCallback.getInstance());
            break;
        case 8888:
            DlnaApplication.showToast(R.string.video_no_upload, 0);
            break;
        // Unlisted codes count as failures and pass 200 on, so the generic download error toast is
        // shown.
        default: 
            if (model != null) {
             DownloadManager.getInstance().onDownFail(model);
             updateDownloadUI(200);
            }
            break;
        }
    }

    /**
     * Always re-sorts the download list first, then shows a toast chosen by code. Codes 3 and 5
     * only re-sort.
     */
    private void updateDownloadUI(int what) {
        DownloadManager.getInstance().sortDownloadList();
        switch (what) {
        case 200:
        	DlnaApplication.showToast(R.string.tr_download_error, 0);
        	break;
        case 3:
            break;
        case 505:
        	DlnaApplication.showToast(R.string.network_error, 0);
            break;
        case 1016:
        	DlnaApplication.showToast(R.string.tr_nosdcard, 0);
            break;
        case 520:
        	DlnaApplication.showToast(R.string.network_timeout_error, 0);
        	break;
        case 1014:
            // The low-memory toast depends on how many external storage paths exist: one names
            // internal storage and two name the SD card. A null list or any other count shows no
            // toast.
            List<String> list = SdCardDirUtil.getAllExterSdcardPath();
            if (list != null) {
                if (list.size() == 1) {
                	DlnaApplication.showToast(R.string.tr_interior_low_memoey, 0);
                } else if (list.size() == 2) {
                	DlnaApplication.showToast(R.string.tr_sd_low_memoey, 0);
                }
            }
            break;
        case 5:
            break;

        }

    }
}
