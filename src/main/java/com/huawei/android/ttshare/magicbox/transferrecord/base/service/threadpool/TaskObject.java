/*
 * Contract for tasks run by TaskQueue. The queue calls runTask on a worker thread, and
 * TaskHandle.cancel calls onCancelTask; neither calls the response or timeout methods.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

import java.util.TimerTask;

/**
 * 任务队列中执行的任务
 */
public interface TaskObject {
    /**
     * 在队列的工作线程中执行任务
     */
    void runTask() throws InterruptedException;

    /**
     * 任务被取消
     */
    void onCancelTask();

    void onTaskResponse(int what);

    void setTimeoutTask(TimerTask timerTask);

    void startTimeoutTimer();

    void stopTimeoutTimer();
}
