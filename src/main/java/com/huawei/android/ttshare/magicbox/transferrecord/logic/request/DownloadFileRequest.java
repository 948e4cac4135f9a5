/*
 * Runs one file download in two phases. initDownload sends a GetFileInfoRequest to the info URL;
 * its onReceiveData reads Content-Length and calls startDownload, which records the size, starts
 * the transfer task and registers the item with FileDonwloadLogic. The task then calls back
 * through IDownloadCallback: createConnectionTask and createFile prepare a resumable write, and
 * onProgressChanged drops stale tasks and reports progress. The success, pause, cancel, error and
 * timeout callbacks post status codes to this request's handler and to DownloadFragment's handler,
 * then clearRequest drops the item. isCancel, set by setCancel or by a pause, stops either phase
 * from starting.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.NotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.DownloadTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IDownloadCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.FileDonwloadLogic;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>下载文件请求类</p> <br>
 * <b>功能：</b> 下载文件请求类 <br>
 */
public class DownloadFileRequest extends Request implements IDownloadCallback
{

    /**
     * The item being downloaded. clearRequest sets it to null, and any callback that reads it
     * afterwards finds null.
     */
    private DownloadItem item;

    /**
     * Passes a null handler to Request, so the callbacks' handler checks skip that target until a
     * handler is set.
     */
    public DownloadFileRequest(DownloadItem item)
    {
        super(null, item.url);
        this.item = item;
    }

    public void setItem(DownloadItem item)
    {
        this.item = item;
    }

    public DownloadItem getItem()
    {
        return item;
    }
    
    /**
     * 设置断点下载的header信息
     * @param start 起始字节
     * @param end 结束字节
     */
    public void setBreakPointHeader(long start, long end)
    {
        // Builds the Range value "bytes=start-end" with both ends inclusive; a 1000-byte file
        // resumed at byte 400 gives "bytes=400-999".
        StringBuffer breakPointStr = new StringBuffer("bytes=");
        breakPointStr.append(start);
        breakPointStr.append("-");
        breakPointStr.append(end);
        header.put("RANGE", breakPointStr.toString());
    }

    private boolean isCancel;
    /**
     * Keeps the URL as infoReqUrl for the size lookup. item stays null here, so setItem must be
     * called before the download starts.
     */
    public DownloadFileRequest(String url)
    {
        super(url);
        infoReqUrl = url;
    }

    
    public boolean isCancel()
    {
        return isCancel;
    }

    public void setCancel(boolean isCancel)
    {
        this.isCancel = isCancel;
        Log.i("DownloadFileRequest", "initDownload:"+this.isCancel);
        
    }
    
    public void initDownload(String fileInfo) {
    	// If the request is cancelled before the info request is sent, it detaches itself from the
    	// item instead of sending.
    	if (!isCancel) {
    		// The info URL is UTF-encoded, and the info request keeps this request as downReq so
    		// that its results and errors come back here.
    		getUrlReq = new GetFileInfoRequest(this, UrlUTFEncodeUtil.urlEncodeToUTF(infoReqUrl));
    		getUrlReq.setFileInfo(fileInfo);
    		getUrlReq.setHandler(handler);
    		getUrlReq.getJSONResponse();
    	} else {
    		getUrlReq = null;
    		item.downRequest = null;
    	}
	}
    
    public void startDownload(String url, String size) {
    	if (!isCancel) {
    		Log.i("DownloadFileRequest", "startDownload:"+isCancel);
    		httpRequestUrl = url; 
    		// Long.parseLong throws NumberFormatException on an empty size, which is what arrives
    		// when no Content-Length header came back.
    		item.fileSize = Long.parseLong(size);
			// The handle is stored on the item. onProgressChanged compares its task with the
			// reporting task to drop stale callbacks; it waits on this lock, so the task's first
			// report comes after its handle is stored.
			synchronized (this) {
				item.setTaskHandle(getJSONResponse());
			}
    		// The item is registered only after its task handle has been set.
    		FileDonwloadLogic.getInstance().saveDownloadTask(item);
    		// The size lookup is finished, so the info request reference is dropped.
    		getUrlReq = null;
		} else {
				Log.i("DownloadFileRequest", "startDownload:"+isCancel);
				getUrlReq = null;
			item.downRequest = null;
		}
	}
    
    private String infoReqUrl;
    GetFileInfoRequest getUrlReq;

    @Override
    protected ConnectionTask createConnectionTask()
    {
        // Priority 7, a higher number than the 3 that JSONRequest gives info requests.
        DownloadTask downloadTask = new DownloadTask(this, httpRequestUrl );
        downloadTask.setPriority(7);
        // breakPoint表示此次任务开始下载的断点是多少
        long breakpoint = FileHelper.getLocalFileSize(item.savePath);
        // Resumes only when a partial file lacks more than its last byte. With fileSize 1000 and
        // 400 bytes on disk, the task starts at 400 and asks for bytes=400-999. With 999 or more
        // bytes on disk, the file is deleted and the download starts from zero.
        if (breakpoint != 0 && breakpoint < item.fileSize - 1)
        {          
            downloadTask.setBreakPoint(breakpoint);
            setBreakPointHeader(breakpoint, item.fileSize -1);
        }
        else if (breakpoint != 0 && breakpoint >= item.fileSize -1)
        {
            // 如果已经下载完毕则删除该文件
            FileHelper.deleteFile(item.savePath);

        }
        // 添加文件任务创建时间
        item.fileDownTime = Util.getSystemTime();
        // The creation time is stamped and dateDistance reset every time a task is created,
        // including on resume.
        item.dateDistance = 0;
        return downloadTask;
    }

    @Override
    public void onConnError(int code, String message)
    {
        Log.i("DownloadFileRequest", "onConnError");
        if (handler != null) {
            // arg1 carries Request's fusionCode, and obj carries the item.
            handler.sendMessage(handler.obtainMessage(code, fusionCode, 0, item));
        }
        // The fragment's handler is told separately, so the download list hears of the failure
        // even when this request's handler is null.
        Handler mHandler = DownloadFragment.getInstance().getmHandler();
        if (mHandler != null) {
        	mHandler.sendMessage(mHandler.obtainMessage(code, fusionCode,0, item));
      	}
        // After this the item is null and the task is cancelled, so later callbacks see no item.
        this.clearRequest();
    }
    
    @Override
    public void onTimeOut(int code, String message)
    {
        Log.i("DownloadFileRequest", "onTimeOut");
        if (handler != null) {
        	handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_TIMEOUT_ERROR,
                    fusionCode, 0, item));
        }
        Handler mHandler = DownloadFragment.getInstance().getmHandler();
        if (mHandler != null) {
        	// This message uses the two-argument obtainMessage, so arg1 is 0 rather than
        	// fusionCode.
        	mHandler.sendMessage(mHandler.obtainMessage(FusionCode.NETWORK_TIMEOUT_ERROR, item));
      	}
        clearRequest();
    }

    @Override
    public void onError(int code, String message)
    {
        Log.i("DownloadFileRequest", "onError");
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(code, fusionCode, 0, item));
        }
        Handler mHandler = DownloadFragment.getInstance().getmHandler();
        if (mHandler != null) {
        	mHandler.sendMessage(mHandler.obtainMessage(code, fusionCode, 0, item));
      	}
        clearRequest();
    }
    
    @Override
    public void canceledCallback(boolean isNeed)
    {
        Log.i("DownloadFileRequest", "canceledCallback:connectTask:" + connectTask);
        // Messages go out only when isNeed is true and a handler is set. The fragment's handler is
        // tried only inside that check, while clearRequest runs either way.
        if ( handler != null && isNeed )
        {
        	handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_CANCEL,
                    item));
        	Handler mHandler = DownloadFragment.getInstance().getmHandler();
            if (mHandler != null) {
              	mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_CANCEL, item));
            }
        }
        clearRequest();
    }
    
    @Override
    public synchronized void onProgressChanged(long getLength, long totalLength, DownloadTask task)
    {
        Log.i("DownloadFileRequest", "onProgressChanged:connectTask:" + connectTask);
        // With no item, as after clearRequest, or with no task handle, the reporting task is
        // cancelled.
        if (null == item || null == item.getTaskHandle())
        {
            task.onCancelTask();
            return;
        }
        
        // A paused item also stops its task here, in the same way as a stale report.
        if (item.getStatus() == FusionCode.DOWN_PAUSE
                || null == item.getTaskHandle().getTaskObject()
                || !item.getTaskHandle().getTaskObject().equals(task))
        {
            task.onCancelTask();
            return;
        }
        // Progress values are stored whatever the status is; only the posting depends on
        // DOWN_PROCESSING.
        item.updatePacSize = totalLength;
        item.downLen = getLength;
        if (item.getStatus() == FusionCode.DOWN_PROCESSING)
        {
        	if (handler != null) {
        		handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_PROCESSING,
                        item));
        	}
        	Handler mHandler = DownloadFragment.getInstance().getmHandler();
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(
                        FusionCode.DOWN_PROCESSING, item));
              }
        }
    }
    
    /**
     * Drops the item before cancelling, so callbacks that run during or after the cancellation see
     * null. cancelRequestTask is called only when a task exists.
     */
    private void clearRequest() {
    	 Log.i("DownloadFileRequest", "clearRequest:connectTask:" + connectTask);
    	 
    	 item = null;
         if (connectTask != null) {
        	 super.cancelRequestTask(); 
		 }
	}

	@Override
    public void pausedCallback(boolean isNeed)
    {
    	Log.i("DownloadFileRequest","pausedCallback");
        // Marks the request cancelled, so a later initDownload or startDownload detaches the item
        // instead of restarting.
        isCancel = true;
        if (handler != null && isNeed) {
             handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_PAUSE, item));
             Handler mHandler = DownloadFragment.getInstance().getmHandler();
             if (mHandler != null) {
            	 mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_PAUSE, item));
          	}
		}
      clearRequest();
    }

    @Override
    public void startDownloadCallback()
    {
        if (handler != null && item != null) {
        	// The status is set to DOWN_PROCESSING before DOWN_INIT is posted, so the progress
        	// reports that follow are posted to the handlers.
        	item.setStatus(FusionCode.DOWN_PROCESSING);
        	handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_INIT, item));
		}
        
    }

    @Override
    public void successDownloadCallback()
    {
        Log.i("DownloadFileRequest", "successDownloadCallback");
        File file = new File(item.savePath);
        // A file shorter than the expected size, such as 600 of 1000 bytes, starts another task
        // through getJSONResponse instead of reporting success.
        if(file.length()<item.fileSize) {
			synchronized (this) {
				item.setTaskHandle(getJSONResponse());
			}
		} else {
			// Success is posted to both handlers, and only then is the request cleared.
			if (handler != null) {
	            handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_SUCCESS, item));
			} 
	        Handler mHandler = DownloadFragment.getInstance().getmHandler();
	        if (mHandler != null) {
	        	mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_SUCCESS, item));
	      	}
			 this.clearRequest();
		} 
        
    }

    @Override
    public RandomAccessFile createFile(long fileLength) throws SDUnavailableException,
                                                       SDNotEnouchSpaceException
    {
        RandomAccessFile file = null;
        Util.makeDir();
        try
        {
            String tempSavePath = item.savePath;
            // Keeps the directory of savePath with its trailing slash, so "/a/b/f.mp4" gives
            // "/a/b/"; a path with no slash gives "".
            String temp  = tempSavePath.substring(0, tempSavePath.lastIndexOf("/")+1);
            String filePath = FileHelper.selectFileSavaPath(fileLength, temp);
            // 创建下载项目的文件
            File tempFile = FileHelper.createDownloadFile(filePath, item.saveName);
            // 下载以文件的实现形式
            file = new RandomAccessFile(tempFile, "rw");
        }
        catch (IOException e)
        {
            // After an IOException the error is logged and null is returned.
            Log.d("ConnectionTask:  ", e.getMessage());
        }
        catch (NotEnouchSpaceException notEnouch)
        {
            // A space shortage is reported as LOW_MEMORY through onError, which also clears the
            // request, and null is returned.
            this.onError(FusionCode.LOW_MEMORY, "NotEnoughSpaceException");
            Log.d("ConnectionTask:  ", notEnouch.getMessage());
        }
        return file;
    }

	
}
