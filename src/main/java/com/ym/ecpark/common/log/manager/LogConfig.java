/*
 * Logging settings filled in through the nested builder: each setter writes straight into one
 * LogConfig instance, and create returns that same instance. Both level thresholds use
 * android.util.Log constants and start at VERBOSE, so every message passes until a threshold is
 * raised. getRootPath derives the log folder from the context's internal files directory.
 */
package com.ym.ecpark.common.log.manager;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 日志配置，通过 LogConfigBuilder 构建
 */
public class LogConfig {

    /**
     * 单个日志文件的大小上限 1M
     */
    private static final long FILE_LENGTH_LIMIT = 1024 * 1024;

    /**
     * Subfolder of the app files directory; with a files directory of /a/files, getRootPath
     * returns /a/files/ymlog/.
     */
    private static final String LOG_FOLDER = "ymlog";

    private Context mContext;
    private String mBuildType;
    /**
     * LogHelper compares levels against this with >=, so VERBOSE, the lowest android.util.Log
     * level, lets every message through.
     */
    private int mLogLevel = Log.VERBOSE;
    private int mFileLogLevel = Log.VERBOSE;
    private boolean mLocalLogEnable;
    private boolean mNeedEncrypt;
    private String mUserId;
    private int mLogSaveDay;
    private Encryption mEncryption;

    private LogConfig() {
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 日志根目录，以分隔符结尾，后面再拼接 buildType
     */
    public String getRootPath() {
        // Returns null when there is no context or no files directory, so callers must handle a
        // missing root.
        if (mContext == null || mContext.getFilesDir() == null) {
            return null;
        }
        return mContext.getFilesDir().getAbsolutePath() + File.separator + LOG_FOLDER + File.separator;
    }

    public String getBuildType() {
        return mBuildType;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public int getFileLogLevel() {
        return mFileLogLevel;
    }

    public boolean isLocalLogEnable() {
        return mLocalLogEnable;
    }

    public boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getFileLengthLimit() {
        return FILE_LENGTH_LIMIT;
    }

    public int getLogSaveDay() {
        return mLogSaveDay;
    }

    public Encryption getEncryption() {
        return mEncryption;
    }

    /**
     * 日志内容加密
     */
    public interface Encryption {
        String encrypt(String content);
    }

    public static class LogConfigBuilder {
        /**
         * Every setter fills this single instance, and create returns it without copying, so
         * setters called after create still change the returned config.
         */
        private LogConfig mConfig = new LogConfig();

        public LogConfigBuilder(Context context) {
            mConfig.mContext = context;
        }

        public LogConfigBuilder setBuildType(String buildType) {
            mConfig.mBuildType = buildType;
            return this;
        }

        public LogConfigBuilder setLogLevel(int logLevel) {
            mConfig.mLogLevel = logLevel;
            return this;
        }

        public LogConfigBuilder setFileLogLevel(int fileLogLevel) {
            mConfig.mFileLogLevel = fileLogLevel;
            return this;
        }

        public LogConfigBuilder setLocalLogEnable(boolean enable) {
            mConfig.mLocalLogEnable = enable;
            return this;
        }

        public LogConfigBuilder setNeedEncrypt(boolean needEncrypt) {
            mConfig.mNeedEncrypt = needEncrypt;
            return this;
        }

        public LogConfigBuilder setUserId(String userId) {
            mConfig.mUserId = userId;
            return this;
        }

        public LogConfigBuilder setLogSaveDay(int logSaveDay) {
            mConfig.mLogSaveDay = logSaveDay;
            return this;
        }

        public LogConfig create() {
            return mConfig;
        }
    }
}
