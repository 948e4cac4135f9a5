/*
 * Runs added tasks in arrival order, each on a new thread, with at most maxCount running at once.
 * addTask and updateDownloadMaxCount change the queue or the limit, then call schedule, which
 * starts waiting tasks until the limit is reached. Each worker frees its slot when its task
 * returns or throws, then calls schedule again. The queue therefore drains with no dispatcher
 * thread. The running count and the handle flags share this instance's lock with
 * TaskHandle.cancel.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

import android.util.Log;

import java.util.LinkedList;

/**
 * 任务队列：最多maxCount个任务同时在各自的工作线程中执行，其余按加入顺序等待
 */
public class TaskQueue {

    private static final String TAG = "TaskQueue";

    private final LinkedList<TaskHandle> waiting = new LinkedList<TaskHandle>();

    private int maxCount;

    private int running;

    public TaskQueue(int maxCount) {
        // A limit of zero or less becomes 1, so waiting tasks can always start eventually.
        this.maxCount = maxCount < 1 ? 1 : maxCount;
    }

    public TaskHandle addTask(TaskObject task) {
        TaskHandle handle = new TaskHandle(this, task);
        synchronized (this) {
            waiting.add(handle);
        }
        schedule();
        return handle;
    }

    public void updateDownloadMaxCount(int maxCount) {
        synchronized (this) {
            // Lowering the limit does not stop running tasks. For example, with 3 running and a
            // new limit of 1, nothing starts until the count falls to 0.
            this.maxCount = maxCount < 1 ? 1 : maxCount;
        }
        schedule();
    }

    synchronized void remove(TaskHandle handle) {
        waiting.remove(handle);
    }

    private void schedule() {
        while (true) {
            final TaskHandle handle;
            synchronized (this) {
                if (running >= maxCount || waiting.isEmpty()) {
                    return;
                }
                handle = waiting.removeFirst();
                // Set under the same lock cancel takes. Either cancel removes the handle from
                // waiting first, or it sees started and only calls onCancelTask.
                handle.started = true;
                running++;
            }
            // The thread is started outside the lock, and the loop repeats, so one call can start
            // several tasks. For example, raising the limit from 1 to 3 with 5 waiting starts 2.
            new Thread("TaskQueue-worker") {
                @Override
                public void run() {
                    try {
                        handle.getTaskObject().runTask();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "task interrupted " + e.getMessage());
                    } catch (RuntimeException e) {
                        Log.e(TAG, "task failed", e);
                    } finally {
                        // The task is marked finished and its slot freed under the lock before
                        // schedule runs. A later cancel then returns false, and the next start
                        // sees the free slot.
                        synchronized (TaskQueue.this) {
                            handle.finished = true;
                            running--;
                        }
                        schedule();
                    }
                }
            }.start();
        }
    }
}
