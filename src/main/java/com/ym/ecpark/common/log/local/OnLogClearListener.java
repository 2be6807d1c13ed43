/*
 * Callback that reports whether a log clear succeeded or failed with a code.
 */
package com.ym.ecpark.common.log.local;

/**
 * 日志清理结果的回调，在主线程执行
 */
public interface OnLogClearListener {

    void onLogClearSuccess();

    void onLogClearFailed(int code, String message);
}
