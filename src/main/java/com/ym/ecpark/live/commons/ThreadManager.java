/*
 * Routes work to threads. execute hands runnables to a shared cached pool that grows on demand.
 * post and postDelayed queue runnables on the main looper for type 2, or on one lazily started
 * background HandlerThread for any other type. The background thread is recreated if it has died.
 */
package com.ym.ecpark.live.commons;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度：execute 走工作线程池，post 按类型投递到后台线程(1)或主线程(2)
 */
public class ThreadManager {

    public static final int THREAD_BACKGROUND = 1;
    public static final int THREAD_UI = 2;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static HandlerThread sBackThread;
    private static Handler sBackHandler;

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void post(int threadType, Runnable runnable) {
        getHandler(threadType).post(runnable);
    }

    public static void postDelayed(int threadType, Runnable runnable, long delayMillis) {
        getHandler(threadType).postDelayed(runnable, delayMillis);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * synchronized so that concurrent first calls create only one background thread.
     */
    private static synchronized Handler getHandler(int threadType) {
        if (threadType == THREAD_UI) {
            // Each UI call builds a new Handler on the main looper; all of them feed the same
            // message queue.
            return new Handler(Looper.getMainLooper());
        }
        if (sBackThread == null || !sBackThread.isAlive()) {
            sBackThread = new HandlerThread("ThreadManager-background");
            sBackThread.start();
            sBackHandler = new Handler(sBackThread.getLooper());
        }
        return sBackHandler;
    }
}
