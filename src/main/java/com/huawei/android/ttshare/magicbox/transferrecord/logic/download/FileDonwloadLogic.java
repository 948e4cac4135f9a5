/*
 * Process-wide registry of download items keyed by file path, held in two Hashtables: one for
 * downloads shown to the user and one for queued tasks, paused ones included. getInstance lazily
 * creates the single instance under the class lock. DownloadFileRequest.startDownload calls
 * saveDownloadTask, which puts the item into both maps.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

import java.util.Hashtable;
import java.util.Map;

public class FileDonwloadLogic {
    
    /**下载管理实例**/
    private static FileDonwloadLogic instance;
    
    /**看到的正在下载的文件列表**/
    private Map<String, DownloadItem> downloadingMap;
    
    /**从下载队列包含暂停的状态的列表**/
    private Map<String, DownloadItem> downloadingTaskMap;
    
    
    public FileDonwloadLogic()
    {
        downloadingMap = new Hashtable<String, DownloadItem>();
        downloadingTaskMap = new Hashtable<String, DownloadItem>();
    }
     
    /**获得单例*/
	public static synchronized FileDonwloadLogic getInstance()
	{
		if(instance ==  null)
			instance = new FileDonwloadLogic();
		return instance;
	}
    
    /**
	 * 保存正在下载的任务
	 */
	public void saveDownloadTask(DownloadItem downItem) {
	  // A second save for the same filePath replaces the earlier item in both maps. Hashtable
	  // rejects a null key, so filePath must be set first.
	  downloadingTaskMap.put(downItem.filePath, downItem);
      downloadingMap.put(downItem.filePath, downItem);
	}
	
}
