/*
 * Lets a caller cancel a task added to a TaskQueue. The flags are read and written under the
 * queue's lock: the queue sets them when the task starts and ends, and cancel sets them here.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

/**
 * 加入队列的任务句柄，用于取消任务
 */
public class TaskHandle {

    private final TaskQueue queue;

    private final TaskObject task;

    boolean started;

    boolean finished;

    boolean canceled;

    TaskHandle(TaskQueue queue, TaskObject task) {
        this.queue = queue;
        this.task = task;
    }

    public TaskObject getTaskObject() {
        return task;
    }

    /**
     * 取消任务：未开始的任务移出队列，正在执行的任务调用onCancelTask中断
     * 
     * @return 任务尚未结束并已取消时为true
     */
    public boolean cancel() {
        synchronized (queue) {
            // A second cancel, or a cancel after the worker's finally block has run, returns false
            // and never calls onCancelTask.
            if (finished || canceled) {
                return false;
            }
            canceled = true;
            if (!started) {
                queue.remove(this);
            }
        }
        // Runs outside the lock for both waiting and running tasks. The queue does not interrupt a
        // running task's thread, so that task can only stop from inside this callback.
        task.onCancelTask();
        return true;
    }
}
