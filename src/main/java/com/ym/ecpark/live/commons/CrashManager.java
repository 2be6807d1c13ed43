/*
 * Singleton that installs itself as the default uncaught-exception handler. It records caught and
 * uncaught throwables, with stack trace and user id, through LogHelper under the crash tag. After
 * recording, an uncaught exception is passed to whichever handler was installed before init, so
 * normal crash handling still runs.
 */
package com.ym.ecpark.live.commons;

import android.util.Log;

import com.ym.ecpark.common.log.manager.LogHelper;

/**
 * 崩溃记录：未捕获的异常和主动上报的异常写入本地日志(tag crash)，随日志上传带走
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    private static volatile CrashManager sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private volatile String mUserId = "";

    private CrashManager() {
    }

    public static CrashManager getInstance() {
        if (sInstance == null) {
            synchronized (CrashManager.class) {
                if (sInstance == null) {
                    sInstance = new CrashManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This guard stops the handler from chaining to itself when init is called twice;
        // otherwise a crash would recurse forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void uploadThrowable(Throwable throwable) {
        record("caught", throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The crash is recorded before delegating, because the previous handler may end the
        // process.
        record("uncaught in " + thread.getName(), throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void record(String kind, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // This is written at DEBUG, so it reaches the local file only when the configured file
        // level is DEBUG or lower.
        LogHelper.getInstance().d(LogTagDefine.TAG_CRASH_TRACE,
                "userId:" + mUserId + " " + kind + "\n" + Log.getStackTraceString(throwable));
    }
}
