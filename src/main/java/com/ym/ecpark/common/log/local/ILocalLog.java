/*
 * Contract for a local file log: tagged or untagged writes, clearing expired or all logs, and
 * start and stop.
 */
package com.ym.ecpark.common.log.local;

/**
 * 本地日志的读写与清理
 */
public interface ILocalLog {

    void writeLog(String content);

    void writeLog(String tag, String content);

    void clearOverdueLog();

    void clearOverdueLog(OnLogClearListener listener);

    void clearAllLog();

    void clearAllLog(OnLogClearListener listener);

    void start();

    void stop();
}
