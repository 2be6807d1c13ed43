/*
 * Process-wide logging entry point: getInstance lazily creates one LogHelper with double-checked
 * locking, and init installs a LogConfig plus a started YmLocalLog when local logging is enabled.
 * Each log call reads the volatile config once. It prints to logcat when no config exists yet or
 * the level meets the logcat threshold. It forwards to the local log when the level meets the file
 * threshold. Calling init again stops and drops the previous local log before the new config takes
 * effect.
 */
package com.ym.ecpark.common.log.manager;

import android.util.Log;

import com.ym.ecpark.common.log.local.ILocalLog;
import com.ym.ecpark.common.log.local.OnLogClearListener;
import com.ym.ecpark.common.log.local.YmLocalLog;

/**
 * 日志入口：按配置的级别输出到 logcat，开启本地日志时再写入本地文件。init 之前只输出到 logcat。
 */
public class LogHelper {

    private static volatile LogHelper sInstance;

    private volatile LogConfig mConfig;
    private volatile ILocalLog mLocalLog;

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        if (sInstance == null) {
            synchronized (LogHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(LogConfig config) {
        // The old writer is stopped first so that two local logs never run at the same time after
        // a re-init.
        if (mLocalLog != null) {
            mLocalLog.stop();
            mLocalLog = null;
        }
        mConfig = config;
        if (config != null && config.isLocalLogEnable()) {
            ILocalLog localLog = new YmLocalLog(config.getContext());
            localLog.start();
            mLocalLog = localLog;
        }
    }

    public LogConfig getConfig() {
        return mConfig;
    }

    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    private void log(int level, String tag, String msg) {
        // The volatile field is read once so both checks see the same config even if init runs at
        // the same time.
        LogConfig config = mConfig;
        if (config == null || level >= config.getLogLevel()) {
            // String.valueOf makes a null msg print as the text null.
            Log.println(level, tag, String.valueOf(msg));
        }
        if (config != null && level >= config.getFileLogLevel()) {
            writeLocalLog(tag, msg);
        }
    }

    /**
     * 直接写入本地日志，不输出到 logcat
     */
    public void writeLocalLog(String tag, String content) {
        ILocalLog localLog = mLocalLog;
        if (localLog != null) {
            localLog.writeLog(tag, content);
        }
    }

    /**
     * 清理过期的本地日志；未开启本地日志时直接回调失败
     */
    public void clearOverdueLocalLog(OnLogClearListener listener) {
        ILocalLog localLog = mLocalLog;
        if (localLog != null) {
            localLog.clearOverdueLog(listener);
        } else if (listener != null) {
            // Code 500 tells the caller that no local log exists, either before init or with local
            // logging turned off.
            listener.onLogClearFailed(500, "local log is disabled");
        }
    }
}
