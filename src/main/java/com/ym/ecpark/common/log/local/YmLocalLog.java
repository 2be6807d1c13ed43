/*
 * Appends tagged log lines to per-day, per-user text files, and deletes old date folders or the
 * whole log root. All file work runs on one background HandlerThread, so writes and clears run one
 * at a time, in the order they were posted. A preference entry keyed by tag remembers the current
 * file name. When a file nears the configured size limit, writing moves to the next numbered file.
 * start() must be called before any write or clear; until then, and after stop(), those calls
 * return without doing anything. Clear results reach the listener on the main thread.
 */
package com.ym.ecpark.common.log.local;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogConfig;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.common.log.utils.LogDateUtil;
import com.ym.ecpark.common.log.utils.LogFileUtil;
import com.ym.ecpark.common.log.utils.LogPreferencesUtil;
import com.ym.ecpark.common.log.utils.LogSystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YmLocalLog implements ILocalLog {

    /**
     * Used by the one-argument writeLog; the tag is also the preference key and the file-name
     * prefix, so default files are named like "ym_0.txt".
     */
    private static final String DEFAULT_TAG = "ym";

    /**
     * 文件的格式 .txt
     */
    private static final String FILE_FORMAT = ".txt";

    /**
     * 间隔线
     */
    private static final String DIVIDER_LINE = "---------------------------------";

    private static final String COLON = ":";

    private static final String DOT = ".";

    /**
     * 下划线
     */
    private static final String UNDER_LINE = "_";

    /**
     * 换行符
     */
    private static final String BREAK_LINE = "\n";

    /**
     * Read only by createFileHeader in the constructor, to fetch the app's version name and code.
     */
    private Context mContext;

    /**
     * 写日志耗时操作线程的的名称
     */
    private static final String LOG_THREAD_NAME = "logThread";

    /**
     * 100 KiB (102400 bytes) of headroom. If the limit were 1048576, a 946000-byte file plus
     * 102400 plus a 200-char line gives 1048600, which reaches the limit, so writing moves to the
     * next file.
     */
    private static final long OFFSET_SIZE = 100 * 1024;

    /**
     * Bound to the main looper so clear listeners are called on the UI thread, whichever thread
     * did the deletion.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Worker handler; null before start() and after stop(). Public methods copy it to a local
     * first and drop the request when it is null.
     */
    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Built once per instance; only written at the top of a newly created file, so each file
     * starts with exactly one header.
     */
    private String mHeaderString;

    /**
     * Does not start the worker thread; writes are ignored until start() is called.
     */
    public YmLocalLog(Context context) {
        mContext = context;
        mHeaderString = createFileHeader();
    }

    private void checkClearLocalLog() {

    }

    @Override
    public void writeLog(String content) {
        writeLog(DEFAULT_TAG, content);
    }

    @Override
    public void writeLog(final String tag, final String content) {
        // Empty requests are dropped here, before anything is queued on the worker thread.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(content)) {
            return;
        }
        // Read once: stop() may clear the field on another thread.
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        // Returns at once; the disk work runs later on the worker thread, in posting order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeLocalLog(tag, content);
            }
        });
    }

    /**
     * 获取当天当前用户日志的路径
     */
    private String getLogPath(LogConfig config, String rootPath) {
        // Builds rootPath + buildType/ + yyyyMMdd/ + userId/. rootPath is appended as is, so it
        // must already end with a separator.
        if (config == null || TextUtils.isEmpty(rootPath)) {
            return null;
        }
        StringBuffer filePathBuffer = new StringBuffer();
        filePathBuffer.append(rootPath);
        filePathBuffer.append(config.getBuildType());
        filePathBuffer.append(File.separator);
        filePathBuffer.append(getDateString());
        filePathBuffer.append(File.separator);
        filePathBuffer.append(config.getUserId());
        filePathBuffer.append(File.separator);
        return filePathBuffer.toString();
    }

    /**
     * 获取存放各日期日志目录的上级路径
     */
    private String getLogDatePath(LogConfig config, String rootPath) {
        // Same prefix as getLogPath without the date and user parts. clearOverdueLog lists this
        // folder to find the date folders.
        if (config == null || TextUtils.isEmpty(rootPath)) {
            return null;
        }
        StringBuffer filePathBuffer = new StringBuffer();
        filePathBuffer.append(rootPath);
        filePathBuffer.append(config.getBuildType());
        filePathBuffer.append(File.separator);
        return filePathBuffer.toString();
    }

    /**
     * 写日志到本地
     */
    private void writeLocalLog(String tag, String content) {
        // Runs on the worker thread. Config is fetched on every write, so changes to the config
        // apply to the next line.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(content)) {
            return;
        }
        LogConfig config = LogHelper.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String rootPath = config.getRootPath();
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        String filePath = getLogPath(config, rootPath);
        // The stored name is keyed only by tag, not by date or user. On a new day, a stored
        // "ym_3.txt" is not found in the new date folder, so it is created there under that same
        // name.
        String fileName = (String) LogPreferencesUtil.get(config.getContext(), tag, "");

        if (TextUtils.isEmpty(fileName)) {
            // First write for a tag starts at index 0, e.g. tag "net" gives "net_0.txt".
            int fileIndex = 0;
            fileName = tag + UNDER_LINE + fileIndex + FILE_FORMAT;
        }
        StringBuffer contentBuffer = new StringBuffer();
        File file = new File(filePath, fileName);
        boolean isFileExist = LogFileUtil.isExist(file);
        if (isFileExist) {
            long fileSize = LogFileUtil.getFileLength(file);
            // -1 means the size could not be read; the line is dropped rather than risk going past
            // the limit.
            if (fileSize == -1) {
                return;
            }
            if ((fileSize + OFFSET_SIZE + content.length()) >= config.getFileLengthLimit()) {
                // "net_2.txt" parses to 2, and the next file becomes "net_3.txt". An unparsable
                // name drops the line.
                int fileIndex = getFileIndex(fileName);
                if (fileIndex == -1) {
                    return;
                }
                fileIndex++;
                fileName = tag + UNDER_LINE + fileIndex + FILE_FORMAT;
                // Forces the creation branch below, so the new file gets a header and its name is
                // saved.
                isFileExist = false;
            }
        }

        if (!isFileExist) {
            file = LogFileUtil.createFile(filePath, fileName);
            if (file == null) {
                return;
            }
            // The name is saved only after the file exists, so a failed create leaves the previous
            // name in place.
            LogPreferencesUtil.put(config.getContext(), tag, fileName);
            contentBuffer.append(mHeaderString);
        }
        // Each line has the form "yyyy-MM-dd HH:mm:ss:content\n".
        contentBuffer.append(getTimeString());
        contentBuffer.append(COLON);
        contentBuffer.append(content);
        contentBuffer.append(BREAK_LINE);
        String contentWrapper = contentBuffer.toString();
        // Each call's chunk, header included, is encrypted on its own, so an encrypted file is a
        // series of separately encrypted pieces.
        if (config.isNeedEncrypt() && config.getEncryption() != null) {
            contentWrapper = config.getEncryption().encrypt(contentWrapper);
        }

        writeFile(file, contentWrapper);
    }


    /**
     * Returns the number after the last underscore, or -1. Tags may contain underscores:
     * "my_tag_12.txt" becomes "my_tag_12", which splits into my/tag/12 and gives 12. "a.txt" has
     * no underscore, so the result is -1.
     */
    private int getFileIndex(String fileNameFull) {
        if (TextUtils.isEmpty(fileNameFull)) {
            return -1;
        }
        int lastIndex = fileNameFull.lastIndexOf(DOT);
        if (lastIndex < 0 || lastIndex >= fileNameFull.length()) {
            return -1;
        }
        String fileName = fileNameFull.substring(0, lastIndex);
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        String[] subFileNameList = fileName.split(UNDER_LINE);
        if (subFileNameList == null || subFileNameList.length < 2) {
            return -1;
        }
        // 序号总在最后一个下划线之后，tag 本身也可能含下划线
        String strIndex = subFileNameList[subFileNameList.length - 1];
        if (TextUtils.isEmpty(strIndex)) {
            return -1;
        }
        int index = -1;
        try {
            index = Integer.parseInt(strIndex);
        } catch (Exception e) {
            return -1;
        }
        return index;
    }

    /**
     * Appends UTF-8 bytes to an existing file only; it never creates one. I/O errors are printed
     * and the chunk is lost.
     */
    private void writeFile(File file, String content) {
        if (file == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // Opened in append mode and closed after every chunk, so nothing stays open between posts.
        try (FileOutputStream stream = new FileOutputStream(file, true)) {
            stream.write(content.getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Falls back to "no_time" when formatting throws or returns empty, so a line is still written.
     */
    private String getTimeString() {
        Date date = new Date(System.currentTimeMillis());
        String dateString = null;
        try {
            dateString = LogDateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(dateString)) {
            dateString = "no_time";
        }
        return dateString;
    }

    /**
     * Header text: device model, OS version, versionName and versionCode, then a divider line.
     */
    private String createFileHeader() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("model:");
        buffer.append(LogSystemUtil.geMobileVersion());
        buffer.append(" ,systemVersion:");
        buffer.append(LogSystemUtil.getSystemVersion());
        buffer.append(" ,versionName:");
        buffer.append(LogSystemUtil.getVersionName(mContext));
        buffer.append(", versionCode:");
        buffer.append(LogSystemUtil.getVersionCode(mContext));
        buffer.append(BREAK_LINE);
        buffer.append(DIVIDER_LINE);
        buffer.append(BREAK_LINE);
        return buffer.toString();
    }

    @Override
    public void clearOverdueLog() {
        clearOverdueLog(null);
    }

    /**
     * Keeps date folders whose age is within logSaveDay days. With 6 days, a folder is removed
     * once now minus its parsed yyyyMMdd start passes 518400000 ms. With no worker handler,
     * nothing is called back.
     */
    @Override
    public void clearOverdueLog(final OnLogClearListener listener) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogConfig config = LogHelper.getInstance().getConfig();
                if (config == null) {
                    notifyClearFailed(listener);
                    return;
                }
                String rootPath = config.getRootPath();
                if (TextUtils.isEmpty(rootPath)) {
                    notifyClearFailed(listener);
                    return;
                }
                String filePath = getLogDatePath(config, rootPath);
                File parentFile = new File(filePath);
                if (!parentFile.exists()) {
                    notifyClearFailed(listener);
                    return;
                }
                if (!parentFile.isDirectory()) {
                    notifyClearFailed(listener);
                    return;
                }
                File[] subFolderList = parentFile.listFiles();
                // An empty build-type folder reports failure, not success.
                if (subFolderList == null || subFolderList.length < 1) {
                    notifyClearFailed(listener);
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // The 24L makes the product long, so large day counts don't overflow int.
                long saveDayTime = config.getLogSaveDay() * 24L * 60 * 60 * 1000;
                List<File> deleteFolderList = new ArrayList<File>();
                for (File subFolder : subFolderList) {
                    // Stray files and empty names are skipped, so only directories that
                    // LogDateUtil parses as dates are considered.
                    if (!subFolder.isDirectory()) {
                        continue;
                    }
                    String folderName = subFolder.getName();
                    if (TextUtils.isEmpty(folderName)) {
                        continue;
                    }
                    long dateTime = LogDateUtil.parseDateLong(folderName, "yyyyMMdd");
                    if ((currentTime - dateTime) > saveDayTime) {
                        deleteFolderList.add(subFolder);
                    }
                }
                // Nothing old enough to delete still counts as success.
                if (deleteFolderList.isEmpty()) {
                    notifyClearSuccess(listener);
                    return;
                }
                for (File deleteFolder : deleteFolderList) {
                    LogFileUtil.deleteDir(deleteFolder);
                }
                notifyClearSuccess(listener);
            }
        });
    }

    /**
     * The null check is inside the posted task, so every caller can pass a null listener.
     */
    private void notifyClearSuccess(final OnLogClearListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogClearSuccess();
                }
            }
        });
    }

    /**
     * Every failure path reports the same code 500 and a generic internal-error message; callers
     * can't tell which check failed.
     */
    private void notifyClearFailed(final OnLogClearListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogClearFailed(500, "内部错误");
                }
            }
        });
    }

    @Override
    public void clearAllLog() {
        clearAllLog(null);
    }

    /**
     * Hands the whole root folder to LogFileUtil.deleteDir, covering every build type, date and
     * user, not just the current build type.
     */
    @Override
    public void clearAllLog(final OnLogClearListener listener) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogConfig config = LogHelper.getInstance().getConfig();
                if (config == null) {
                    notifyClearFailed(listener);
                    return;
                }
                String rootPath = config.getRootPath();
                if (TextUtils.isEmpty(rootPath)) {
                    notifyClearFailed(listener);
                    return;
                }
                File rootFolder = new File(rootPath);
                if (!rootFolder.exists()) {
                    notifyClearFailed(listener);
                    return;
                }
                if (!rootFolder.isDirectory()) {
                    notifyClearFailed(listener);
                    return;
                }
                LogFileUtil.deleteDir(rootFolder);
                notifyClearSuccess(listener);
            }
        });

    }

    /**
     * Creates the worker thread only when either field is missing, so repeat calls keep the
     * running thread. It shares the class lock with stop().
     */
    @Override
    public void start() {
        if (mHandlerThread == null || mHandler == null) {
            synchronized (YmLocalLog.class) {
                mHandlerThread = new HandlerThread(LOG_THREAD_NAME);
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
            }
        }
    }

    @Override
    public void stop() {
        // Looper.quit() discards messages still queued, so pending writes and clears are dropped.
        // Nulling the fields makes later calls no-ops until start() runs again.
        synchronized (YmLocalLog.class) {
            if (mHandlerThread != null && mHandlerThread.getLooper() != null) {
                mHandlerThread.getLooper().quit();
            }
            mHandlerThread = null;
            mHandler = null;
        }
    }

    /**
     * A fixed folder name is used when formatting returns empty, so the path never has an empty
     * date part.
     */
    private String getDateString() {
        String timeString = LogDateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        if (TextUtils.isEmpty(timeString)) {
            timeString = "20100101";
        }
        return timeString;
    }
}
