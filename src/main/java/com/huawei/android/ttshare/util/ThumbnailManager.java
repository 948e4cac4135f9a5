/*
 * Produces image and video thumbnails on background threads and caches each scaled result as a PNG
 * file in the app cache directory. Request and cancel calls post messages to a HandlerThread,
 * whose callback edits a shared pending list that holds at most one task per listener and starts a
 * worker when the state is idle. The worker repeatedly takes the highest-priority task, tries the
 * cache file, and otherwise downloads or decodes the source and crops or scales it, then writes
 * the cache file. It then calls back that task's listener and any queued task for the same source,
 * giving each its own bitmap copy. suspend stops the worker at its next loop check and resume
 * restarts it; stateLock guards the state, doingTaskLock the current task, and the list's own
 * monitor the list.
 */
package com.huawei.android.ttshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailManager {    
    private static final String TAG = "IShare.Cache";
    /**
     * Single scratch file under the cache dir: download overwrites it on every call and
     * createBitmapFromFile decodes from it.
     */
    private static final String TEMP_FILENAME = "/thumbnail_file"; 
    public static final int TYPE_IMAGE_THUMBNAIL = 0;
    public static final int TYPE_VIDEO_THUMBNAIL = 1;
    /**
     * Compared against each listener's getLevel result when the worker picks a task; any value
     * other than LEVEL_HIGH or LEVEL_MID is treated as low.
     */
    public static int LEVEL_HIGH = 3;
    public static int LEVEL_MID = 2;
    public static int LEVEL_LOW = 1;
    /**
     * Held only for getWidth and getHeight; the thumbnail pipeline uses each task's own width and
     * height instead.
     */
    private int mWitdh;
    private int mHeight;
    
    public void setSize(int w, int h) {
        mWitdh = w;
        mHeight = h;
    }
    
    public int getWidth() {
        return mWitdh;
    }
    
    public int getHeight() {
        return mHeight;
    }

    /**
     * All three methods are called on the worker thread. getLevel is asked again every time a task
     * is picked, so a waiting task's priority can change. onFinished receives a private copy that
     * the receiver owns, and onError is called when no bitmap could be produced.
     */
    public interface ThumbnailChangedListener {
        public int getLevel(int taskId);
        public void onFinished(int taskId, String parm, Bitmap bitmap);
        public void onError(int taskId);
    }

    private static ThumbnailManager mThumbnailManager = null;

    /**
     * startTask moves IDLE to BUSY, and the worker sets IDLE when it runs out of tasks. suspend
     * sets PAUSE, which makes the worker leave at the top of its next iteration.
     */
    private static final int STATE_IDLE = 0;  // the thread is free
    private static final int STATE_BUSY = 1;  // the thread is busy 
    private static final int STATE_PAUSE = 2; // request to pause
    private int state = STATE_IDLE;
    private Object stateLock = new Object();
    
    
    /**
     * Task the worker is processing. Cancel handlers only mark it canceled under doingTaskLock, so
     * its work still finishes and its cache file is still written, but its primary callback is
     * skipped.
     */
    private ThumbnailTask doingTask = null;
    private Object doingTaskLock = new Object();
    /**
     * Tasks not yet started, guarded by synchronizing on the list itself; the download handler
     * keeps at most one entry per listener instance.
     */
    private List<ThumbnailTask> taskList = new ArrayList<ThumbnailTask>();

    private static final int MSG_REQUEST_DOWNLOAD = 101;
    private static final int MSG_REQUEST_CANCEL = 102;
    private static final int MSG_REQUEST_CANCELALL = 103;
    private Handler mHandler = null;
    private HandlerThread mProcThread = null;
    /**
     * Runs on the HandlerThread, so requests and cancels take effect strictly in the order they
     * were posted.
     */
    private Handler.Callback mProcCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_DOWNLOAD:
                if (msg.obj != null) {
                    ThumbnailTask new_task = (ThumbnailTask) msg.obj;
                    
                    synchronized (taskList) {
                        //delete same task;
                        for (int i=0; i<taskList.size(); i++) {
                            // Compares listeners by identity: if a listener asks again before its
                            // earlier task starts, only the newest request stays. Requests with a
                            // null listener also match each other and collapse into one.
                            if (taskList.get(i).getChangedListener() == new_task.getChangedListener()) {
                                taskList.remove(i);
                                break;
                            }
                        }
                        
                        //add new task
                        taskList.add(new_task);
                    }
                    // Spawns a worker only when the state is IDLE. A busy worker picks the new
                    // task up on a later iteration, and while paused the task waits for resume.
                    startTask();
                }
                return true;
            case MSG_REQUEST_CANCEL:
                if (msg.obj != null) {
                    ThumbnailChangedListener listener = (ThumbnailChangedListener)msg.obj;
                    synchronized (taskList) {
                        //delete same task;
                        for (int i=0; i<taskList.size(); i++) {
                            // A listener's task is either still queued here or already taken as
                            // doingTask, because the worker removes it from the list before
                            // processing, so both places are checked.
                            if (taskList.get(i).getChangedListener() == listener) {
                                taskList.remove(i);
                                break;
                            }
                        }
                    }

                    //cancel current task?...
                    synchronized (doingTaskLock) {
                        if (doingTask != null && doingTask.getChangedListener() == listener) { 
                            doingTask.setTaskState(ThumbnailTask.TASK_STATE_CANCELED);
                        }
                     }
                }
                return true;
            case MSG_REQUEST_CANCELALL:
                synchronized (taskList) {
                    // Only queued tasks are dropped here; the one being processed is handled just
                    // below.
                    taskList.clear();
                }

                //cancel current task?...
                synchronized (doingTaskLock) {
                    if (doingTask != null) {
                        doingTask.setTaskState(ThumbnailTask.TASK_STATE_CANCELED);
                    }
                }
                return true;
            }
            return true;
        }
    };
    
    private Runnable mDownloadRunnable = new Runnable() {
        
        // Declared synchronized on the runnable, so worker threads created by startTask run this
        // loop one at a time.
        @Override
        public synchronized void run() {
            DebugLog.d(TAG, "thumbnail thread run ....");
            //at first, i suppose that some task have been add into the list
            while (true) {
                int check_state = 0;
                synchronized(stateLock) {
                    // Pause is checked only here, so the current task completes with its callbacks
                    // before the thread exits; queued tasks stay in the list for resume.
                    check_state = getState();
                    if (check_state == STATE_PAUSE) {
                        DebugLog.d(TAG, "pause proc thumbnail task, return ....");
                        break;
                    }
                }
                // The worker nests taskList inside doingTaskLock, while the message handlers take
                // the two locks separately, never nested.
                synchronized (doingTaskLock) {
                    /*
                     * move the item from list to doingTask, decide the priority first;
                     * priority list: LEVEL_HIGH ---> LEVEL_MID ---> others, the first one of the  
                     * same priority first execute. 
                     */
                    synchronized (taskList) {
                        if (taskList.size() > 0) {
                            // The first LEVEL_HIGH task wins at once, otherwise the first
                            // LEVEL_MID, otherwise index 0. Example: levels [LOW, MID, MID, HIGH]
                            // pick index 3, [LOW, MID, MID] picks index 1, and [LOW, LOW] picks
                            // index 0.
                            int  top_priority = LEVEL_LOW;
                            int top_priority_pos = 0;
                            for (int i=0; i<taskList.size(); i++) {
                                ThumbnailTask task = taskList.get(i);
                                if (task.getChangedListener() != null
                                        && task.getChangedListener().getLevel(task.getTaskId()) == LEVEL_HIGH) {
                                    top_priority_pos = i;
                                    top_priority = LEVEL_HIGH;
                                    break;
                                }
                                //at there, first MID priority task will finished before other LOW task;
                                if (task.getChangedListener() != null
                                        && task.getChangedListener().getLevel(task.getTaskId()) == LEVEL_MID
                                        && top_priority == LEVEL_LOW) {
                                    top_priority_pos = i;
                                    top_priority = LEVEL_MID;
                                }
                            }
                            
                            doingTask = taskList.remove(top_priority_pos);
                        } else {
                            DebugLog.d(TAG, "no task, exit ....");
                            doingTask = null;
                            // The state becomes IDLE while the list lock is still held. A download
                            // handler that adds a task after this point therefore finds IDLE in
                            // startTask and starts a new worker, instead of leaving the task
                            // stranded.
                            synchronized(stateLock) {
                                setState(STATE_IDLE);
                            }
                            break;
                        }
                    }
                    if (doingTask != null) {
                        doingTask.setTaskState(ThumbnailTask.TASK_STATE_DOING);
                    }
                }
                
                // A task whose url is null or empty produces no callback at all.
                if (doingTask != null && !TextUtils.isEmpty(doingTask.getDataInfo())) {
                    Bitmap thumbnail_bitmap = null;
                    String url = doingTask.getDataInfo();
                    int type = doingTask.getType();
                    
                    //get bitmap from local
                    thumbnail_bitmap = loadThumbnailFromCache(url, doingTask.getWidth(), doingTask.getHeight());
                    if (thumbnail_bitmap == null) {
                        //if not found, attempt to read picture from url path or file path,
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // No density scaling is applied, and RGB_565 uses 2 bytes per pixel
                        // instead of the 4 of ARGB_8888; these options are ignored for video
                        // sources.
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        thumbnail_bitmap = createBitmap(type, url, options, doingTask.getWidth(), doingTask.height);

                        if (thumbnail_bitmap != null) {
                            DebugLog.d(TAG, "try save to cached....");

                            //after read sucessful, a cached file will be written in local.
                            String local_cache_path = getCacheFilePath(url,  doingTask.getWidth(), doingTask.getHeight());
                            // A failed save is only logged; the bitmap is still delivered to the
                            // listeners.
                            if (saveBitmap(thumbnail_bitmap, local_cache_path)) {
                                DebugLog.d(TAG, "save bitmap  ok:" + local_cache_path);
                            } else {
                                DebugLog.d(TAG, "save bitmap  failed:" + local_cache_path);
                            }
                        }
                    }

                    DebugLog.d(TAG, "begin callback....");
                    //primary caller
                    if (doingTask.getTaskState() != ThumbnailTask.TASK_STATE_CANCELED) {
                        DebugLog.d(TAG, "------------->1");
                        if (doingTask.getChangedListener() != null) {
                            DebugLog.d(TAG, "------------->2");
                            if (thumbnail_bitmap != null) {
                                DebugLog.d(TAG, "------------->3");
                                
                                // Each listener gets its own mutable copy because the original is
                                // recycled once all callbacks are done.
                                doingTask.getChangedListener().onFinished(doingTask.getTaskId(),
                                        url, thumbnail_bitmap.copy(
                                        thumbnail_bitmap.getConfig(), true));
                            } else {
                            	DebugLog.d(TAG, "------------->4");
                                doingTask.getChangedListener().onError(doingTask.getTaskId());
                            }
                        }
                    }
                    DebugLog.d(TAG, "end callback....");
                    
                    //two the same dataInfo Source
                    DebugLog.d(TAG, "begin other callback....");
                    // Queued tasks for the same url also get this result, even when their
                    // requested size differs. They are not removed here, so when one is picked
                    // later, a cache file of its own size is looked up.
                    synchronized (taskList) {
                        for (int i=0; i<taskList.size(); i++) {
                            ThumbnailTask task = taskList.get(i);
                            if (task.getTaskState() != ThumbnailTask.TASK_STATE_CANCELED) {
                                if (doingTask.getDataInfo().equals(task.getDataInfo())) {
                                    if (task.getChangedListener() != null) {
                                        if (thumbnail_bitmap != null) {    
                                            task.getChangedListener().onFinished(task.getTaskId(), task.getDataInfo(), 
                                                    thumbnail_bitmap.copy(thumbnail_bitmap.getConfig(), true));                                  
                                        } else {
                                            task.getChangedListener().onError(task.getTaskId());
                                        }
                                    }
                                }  
                            } else {
                                //if state = canceled, remove task from tasklist
                                taskList.remove(i);
                                // Stepping the index back keeps the element that shifted into slot
                                // i from being skipped after the removal.
                                i--;
                            }
                        }
                    }
                    DebugLog.d(TAG, "end other callback....");
                    
                    // The original is released only after every listener has received its copy.
                    if (thumbnail_bitmap != null && !thumbnail_bitmap.isRecycled()) {
                        thumbnail_bitmap.recycle();
                    }
                }
                // The thread already runs at minimum priority, and yielding between tasks gives
                // other threads another chance to run.
                Thread.yield();
            }
            DebugLog.d(TAG, "exit download thread........");
            synchronized(stateLock) {
                setState(STATE_IDLE);
            }
        }
    };

    /**
     * Lazy singleton, so the HandlerThread in the constructor is created only once per process.
     */
    public static synchronized ThumbnailManager getInstance() {
        if (mThumbnailManager == null) {
            mThumbnailManager = new ThumbnailManager();
        }
        return mThumbnailManager;
    }
    
    private ThumbnailManager() {
        mProcThread = new HandlerThread("ThumbnailManager", 1);
        mProcThread.start();
        mHandler = new Handler(mProcThread.getLooper(), mProcCallback);
    }

    /**
     * Returns immediately, before the task is queued; the returned id is the task object's
     * hashCode and matches the taskId passed to the listener's callbacks.
     */
    public int requestThumbnail(int type, String url, int width, int height, ThumbnailChangedListener listener) {
        ThumbnailTask task = new ThumbnailTask(type, url, listener);
        task.setBitmapSize(width, height);
        mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_DOWNLOAD, task));
        return task.getTaskId();
    }
    
    /**
     * Can also be called directly on any thread. Returns null when the uri is null or empty, when
     * no cache file exists, or when decoding fails, including out-of-memory.
     */
    public Bitmap loadThumbnailFromCache(String imageURI, int width, int height) {
        Bitmap thumbnail_bitmap = null;
        DebugLog.d(TAG, " --->loadThumbnailFromCache ....");
        if (imageURI != null && !TextUtils.isEmpty(imageURI)) {
            String cache_file_path = getCacheFilePath(imageURI,  width, height);
            DebugLog.d(TAG, " --->loadThumbnailFromCache ...." + cache_file_path);
            File f = new File(cache_file_path);
            if (f.exists()) {
                try {
                    thumbnail_bitmap = BitmapFactory.decodeFile(cache_file_path);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return thumbnail_bitmap;
    }
    
    /**
     * Example for 96x96: cache dir followed by "/multi_96x96_" plus the url's hashCode and crc64.
     * Using two hashes makes it less likely that two urls share a name. url must not be null.
     */
    public static String getCacheFilePath(String url, int width, int height) {
        return DlnaApplication.getsContext().getCacheDir() 
                + "/multi_"+ width + "x" + height + "_" +  url.hashCode() +"_"+Utils.crc64(url);
    }
    
    /**
     * Sent through the same handler as requests, so a cancel posted after a request always finds
     * that request already queued or running.
     */
    public void cancelRequestThumbnail(ThumbnailChangedListener listener) {
        mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_CANCEL, listener));
    }
    
    public void cancelAllRequest() {
        mHandler.sendMessage(Message.obtain(mHandler, MSG_REQUEST_CANCELALL));
    }
    
    /**
     * The video type decodes through ThumbnailUtils and ignores opt; every other type goes through
     * createBitmapFromFile. The method returns null when the source could not be decoded.
     */
    public Bitmap createBitmap(int type, String url, BitmapFactory.Options opt, int w, int h) {        
        Bitmap oldBitmap = null;
        Bitmap newBitmap = null;

        DebugLog.d(TAG, "try create bitmap:w=" + w + ", h=" + h + ", url=" + url);
        switch (type) {
        case TYPE_VIDEO_THUMBNAIL:
            oldBitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
            break;
        case TYPE_IMAGE_THUMBNAIL:
            oldBitmap = createBitmapFromFile(url, opt, w, h);
            break;
        default:
            oldBitmap = createBitmapFromFile(url, opt, w, h);
            break;
        }

        if (oldBitmap != null) {
            int pic_width = oldBitmap.getWidth();
            int pic_height = oldBitmap.getHeight();
            
            // When the source is smaller than the target in either dimension, it is only cropped,
            // never scaled. Example: an 80x200 source with a 96x96 target gives new_x 0, new_w 80,
            // new_y (200-96)/2 = 52 and new_h 96, an 80x96 center strip.
            if(pic_width<w||pic_height<h) {
                int new_x, new_y, new_w, new_h;

                new_x = (pic_width < w ? 0 : (pic_width - w)/2);
                new_w = (pic_width < w ? pic_width : w);
                new_y = (pic_height < h ? 0 : (pic_height - h)/2);
                new_h = (pic_height < h ? pic_height : h);

                DebugLog.d(TAG, "---------->("+new_x+","+new_y+","+new_w+","+new_h+")");

                newBitmap = Bitmap.createBitmap(oldBitmap, new_x, new_y, new_w, new_h, null, true);
            } else {
                
                float scale_w = (float)w / (float)oldBitmap.getWidth();
                float scale_h = (float)h / (float)oldBitmap.getHeight();
                
                int new_x = 0, new_y = 0, new_w = 0, new_h = 0;

                // Aspect ratios match within 0.01, so the whole bitmap is scaled. Example: 200x200
                // to 96x96 gives 0.48 on both axes.
                if (Math.abs(scale_w - scale_h) < 0.01f) {
                    new_x = 0;
                    new_y = 0;
                    new_w = oldBitmap.getWidth();
                    new_h = oldBitmap.getHeight();
                } else if (scale_w - scale_h > 0) {
                    scale_w = scale_h;
                    new_w = oldBitmap.getWidth();                   
                    new_h = (int)(h / scale_w);

                    new_x = 0;
                    new_y = (oldBitmap.getHeight() - new_h)/2;
                    
                    scale_h = scale_w;
                } else {
                    // Wide source: the larger ratio is applied to both axes, and a centered region
                    // is cut that scales to exactly w by h. Example: 800x400 to 100x100 gives
                    // scale 0.25, new_w (int)(100/0.25) = 400, new_x (800-400)/2 = 200, and the
                    // result is 100x100.
                    scale_w = scale_h;
                    new_w = (int)(w / scale_h);
                    new_h = oldBitmap.getHeight();

                    new_x = (oldBitmap.getWidth() - new_w)/2;
                    new_y = 0;
                }               
                
                Matrix m = new Matrix();
                m.preScale(scale_w, scale_h);

                DebugLog.d(TAG, "---------->(" + scale_w + ","
                        + scale_h + ")(" + new_x + "," + new_y + "," + new_w + "," + new_h + ")");
                newBitmap = Bitmap.createBitmap(oldBitmap, new_x, new_y, new_w, new_h, m, true);
            }
            
            //recycle the source bitmap if a new one was created
            if (newBitmap != oldBitmap && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
        return newBitmap;
    }
    
    /**
     * PNG is lossless, so the quality value 100 has no effect. The method returns false only when
     * an IOException occurs while creating or writing the file.
     */
    public boolean saveBitmap(Bitmap hBitmap,String fileName) {  
        boolean ret = false;
        File f = new File(fileName);
        try {
            f.getParentFile().mkdirs();
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            hBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);      
            fOut.flush();       
            fOut.close();

            ret = true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } 

        return ret;
    }

    /**
     * Shared copy buffer; download is reached only through createBitmapFromFile on the worker.
     */
    private byte[] readBuffer = new byte[1024]; 
    /**
     * Issues a GET with 5-second connect and read timeouts and copies the body into the shared
     * temp file. It returns true only for HTTP 200 with the whole body written; a failure during
     * the copy deletes the partial file.
     */
    private boolean download(String url_path) {
        boolean download_ok = false;
        DebugLog.d(TAG, "begin download: " + url_path);
        
        HttpURLConnection conn = null;
        try {
            URL url = new URL(url_path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);// 设置超时时间
            conn.setReadTimeout(5000);  
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");// 设置获取信息方式
            conn.connect();// 连接
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            int respone = -1;
            try {
                // If reading the code throws, respone stays -1 and is treated as a failed
                // download.
                respone = conn.getResponseCode();
            } catch (Exception e) {
                DebugLog.e(TAG, "respone:" + respone);
            }
            if (respone == HttpURLConnection.HTTP_OK) {
                FileOutputStream ops = null;
                
                //read picture to file
                
                try {
                    File file = new File(DlnaApplication.getsContext().getCacheDir() + TEMP_FILENAME);
                    // An existing temp file is deleted and recreated so that each download starts
                    // from an empty file.
                    if (file.exists()){
                        file.delete();
                    } else {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    
                    InputStream inputstream_server = conn.getInputStream();
                    ops = new FileOutputStream(file);
                    try {
                        int readLen = inputstream_server.read(readBuffer);
                        while ((readLen != -1)) {
                            ops.write(readBuffer, 0, readLen);
                            readLen = inputstream_server.read(readBuffer);
                        }
                        inputstream_server.close();
                        ops.flush();
                        ops.close();
                        download_ok = true;
                    } catch (Exception e) {
                        inputstream_server.close();
                        ops.flush();
                        ops.close();
                        file.delete();
                        e.printStackTrace(); 
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        DebugLog.d(TAG, "download: " + url_path + ", return " + download_ok);
        return download_ok;
    }

    /**
     * A network URI is first downloaded to the temp file, and a local path is decoded directly. On
     * OutOfMemoryError it retries once with inSampleSize raised by 2. Example: the worker's
     * options start at 0, so the retry uses 2, which halves each dimension. The change to opt is
     * written back, so the caller's options keep it. Any other exception returns null.
     */
    public Bitmap createBitmapFromFile(String filepath, BitmapFactory.Options opt, int width, int height) {
        String local_filename; 
        if (StringUtils.isNetworkURI(filepath)) {
            boolean ret = download(filepath);
            if (ret) {
                local_filename = DlnaApplication.getsContext().getCacheDir() + TEMP_FILENAME;
            } else {
                return null;
            }
        } else {
            local_filename = filepath;
        }

        Bitmap newBitmap = null;
        int inSampleSize = opt.inSampleSize;
        try {
            newBitmap = BitmapFactory.decodeFile(local_filename, opt);
            return newBitmap;
        } catch (OutOfMemoryError e) {
            if(newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
                newBitmap = null;
            }
            DebugLog.w(TAG, "decode image failed 1:" + e.getLocalizedMessage());
        } catch (Exception e) {
            DebugLog.w(TAG, "decode image failed 3:" + e.getLocalizedMessage());
            return null;
        }

        //retry with a larger sample size after running out of memory
        inSampleSize += 2;
        opt.inSampleSize = inSampleSize;
        try {
            DebugLog.d(TAG, "try decode inSampleSize" + opt.inSampleSize);
            newBitmap = BitmapFactory.decodeFile(local_filename, opt);
            return newBitmap;
        } catch (OutOfMemoryError e) {
            if(newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
                newBitmap = null;
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "decode image failed 2:" + e.getLocalizedMessage());
            
        } 
        return null;
    }
    
    /**
     * Plain accessors; every caller holds stateLock around them.
     */
    private int getState() {
        return state;
    }
    
    private void setState(int s) {
        state = s;
    }
    
    /**
     * Neither cancels the running task nor clears the queue; the worker stops only after finishing
     * its current task.
     */
    public void suspend() {
        DebugLog.d(TAG, "suspend ....");
        synchronized(stateLock) {
            setState(STATE_PAUSE);
        }
    }
    
    /**
     * Starts a worker even with an empty queue; that worker finds no task and sets IDLE again.
     */
    public void resume() {
        DebugLog.d(TAG, "resume ....");
        synchronized(stateLock) {
            setState(STATE_IDLE);
        }
        startTask();
    }
    
    /**
     * The check and the move to BUSY happen under stateLock, so two callers that both see IDLE
     * cannot each start a thread.
     */
    private synchronized void startTask() {
        synchronized(stateLock) {
            if (getState() == STATE_IDLE) {
                setState(STATE_BUSY);
                Thread t = new Thread(mDownloadRunnable);
                t.setPriority(Thread.MIN_PRIORITY);
                t.setName("ThumbnailDownload");
                t.start();
            }
        }
    }

    /**
     * The task id is the object's hashCode, which this class does not override, so the id follows
     * object identity.
     */
    private class ThumbnailTask {
        protected static final int TASK_STATE_NONE = 0;
        protected static final int TASK_STATE_FINISHED = 1;
        protected static final int TASK_STATE_DOING = 2;
        protected static final int TASK_STATE_CANCELED = 3;
        
        private int downloadTaskId = 0;
        private String dataInfo;
        private int taskState;
        private ThumbnailChangedListener changedListener;
        /**
         * Stays -1 until setBitmapSize; requestThumbnail sets the size on every task it creates.
         */
        private int width = -1;
        private int height = -1;
        private int type = TYPE_IMAGE_THUMBNAIL;
        
        public ThumbnailTask(int type, String url, ThumbnailChangedListener listener) {
            this.type = type;
            this.dataInfo = url;
            this.changedListener = listener;
            taskState = TASK_STATE_NONE;
        }
        
        public int getTaskId() {
            return hashCode();
        }
        
        public String getDataInfo () {
            return dataInfo;
        }
        
        public void setDataInfo (String info) {
            dataInfo = info;
        }
        
        public int getTaskState() {
            return taskState;
        }
        
        public void setTaskState(int state) {
            taskState = state;
        }
        
        public void setChangedListener(ThumbnailChangedListener listener) {
            changedListener = listener;
        }
        
        public ThumbnailChangedListener getChangedListener() {
            return changedListener;
        }
        
        public void setDownloadTaskId(int id) {
            downloadTaskId = id;
        }
        
        public int getDownloadTaskId() {
            return downloadTaskId;
        }
        
        public void setBitmapSize(int w, int h){
            width = w;
            height = h;
        }
        
        public int getType() {
            return this.type;
        }
        
        public int getWidth() {
            return width;
        }
        
        public int getHeight() {
            return height;
        }
    } 

    private Bitmap mSmallDefaultThumb = null;
    
    /**
     * Decoded from resources once and decoded again only if it is missing or has been recycled;
     * returns null if decoding fails.
     */
    public Bitmap getSmallDefaultThumb(Context context) {
        if (mSmallDefaultThumb == null || mSmallDefaultThumb.isRecycled()) {
            try {
                mSmallDefaultThumb = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_item_image);
            } catch (Exception e) {
                DebugLog.d(TAG, "------->getImageDefaultThumb() failed:");
                e.printStackTrace();
            }
        }
        return mSmallDefaultThumb;
    }
}
