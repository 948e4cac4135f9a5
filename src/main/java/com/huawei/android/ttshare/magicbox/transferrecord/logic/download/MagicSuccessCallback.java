/*
 * Reacts to a finished download by asking the Android media scanner to index the saved file.
 * execute packs the item's savePath into a Bundle and posts it to the handler h. On the handler's
 * thread, handleMessage creates a SingleMediaScanner for any non-empty path. Because h binds to
 * the Looper of the thread that first calls getInstance, the scanner is started on that thread
 * whichever thread calls execute.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

/**
 * 功能描述: 下载成功回调类
 */
public class MagicSuccessCallback implements IDownloadSuccessCallBack {
    
    /**
     * 执行回调方法，通知媒体库扫描下载完成的文件
     * 
     * @param item
     */
    @Override
    public void execute(DownloadItem item) {
        // A null item is ignored and nothing is posted.
        if (null != item) {
        	String filePath = item.savePath;
        	Message message = h.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(FILE_PATH, filePath);
            message.setData(bundle);
            message.what = FILE_SCANNER;
            h.sendMessage(message);
        }         
    }
    
    /**
     * 单例方法
     * 
     * @return 返回实例对象
     */
    public static MagicSuccessCallback getInstance() {
        // The first call creates the instance, and with it the handler h, on the calling thread.
        if (null == callback) {
        	callback = new MagicSuccessCallback();
        }
        return callback;
    }
    
    private static MagicSuccessCallback callback = null;
    
	/**
	 * Uses the no-argument Handler constructor, so the creating thread must have a Looper or
	 * construction throws.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FILE_SCANNER:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String file_path = bundle.getString(FILE_PATH);
					// Null and empty paths are dropped, so no scanner is created for them.
					if (file_path != null
							&& !StringUtil.isEmpty(file_path)) {
						new SingleMediaScanner(file_path);
					}
				}
				break;
			}
		}
	};
    
    private static final int FILE_SCANNER = 101;
    private static final String FILE_PATH = "scanner_file_path";
}
