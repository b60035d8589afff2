/*
 * Lazily created singleton holding two executors and a main-thread Handler. addTask uses a small
 * bounded pool, addSyncTask runs tasks one at a time in submission order, and post runs a Runnable
 * on the main thread.
 */
package com.ke51.displayer.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {

    private static TaskManager mTaskManager = null;

    private Handler mHandler;
    private ThreadPoolExecutor mExecutorAsync = null;
    private ExecutorService mExecutorSync = null;

    private static final int POOL_CORE_SIZE = 2;
    private static final int POOL_MAX_SIZE = 6;

    private TaskManager() {

        // Up to 6 threads and 2 waiting tasks; beyond that, DiscardPolicy silently drops the new
        // task. Threads above the core 2 end after 30 s idle.
        mExecutorAsync = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(POOL_CORE_SIZE), new ThreadPoolExecutor.DiscardPolicy());

        mExecutorSync = Executors.newSingleThreadExecutor();

        mHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskManager get() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }

        return mTaskManager;
    }

    public void addTask(ThreadPoolExecutor executor, Runnable task) {
        executor.execute(task);
    }

    public void addTask(Runnable task) {
        addTask(mExecutorAsync, task);
    }

    public void addSyncTask(Task task) {
        mExecutorSync.execute(task);
    }

    public void removeTask(Task task) {
        // Removes a task only while it waits in the async queue; a running task is unaffected.
        mExecutorAsync.remove(task);
    }

    public ExecutorService getExecutorSync() {
        return mExecutorSync;
    }

    public ThreadPoolExecutor getExecutorAsync() {
        return mExecutorAsync;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
