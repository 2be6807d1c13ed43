/*
 * Packs the app's log folder and its own shared-preference files into a zip, then uploads it on a
 * worker thread in 512 KB parts, resuming from saved progress. start registers a connectivity
 * receiver, creates the UploadRequest and calls upload. upload checks the network and the
 * isUploadIng flag, then queues a worker. The worker loads or creates the cached LogUploadStatInfo
 * record, asks the server for a fileId, and sends parts from the saved partId onward. It saves
 * fileId and partId to the cache after each step, so a later pass skips work already done. The
 * receiver writes the shared pause flag when connectivity changes and calls upload again when the
 * network returns and no worker is running; isInit gates start.
 */
package com.ym.ecpark.live.module.uploader.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogConfig;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.CrashManager;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.commons.cache.LocalCache;
import com.ym.ecpark.live.commons.util.DateUtil;
import com.ym.ecpark.live.commons.util.FileUtils;
import com.ym.ecpark.live.commons.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("All")
public class LogUpLoadManager {

    public static final String TAG = "upload_log_tag:";
    // 默认分片大小 512k
    private static final int PART_SIZE = 512 * 1024;

    /**
     * Used as the user part of the zip name when the IMEI comes back empty.
     */
    private static final String NOT_LOGIN = "unlogin";
    /**
     * Timestamp pattern in the zip name: 14 digits, from year down to second.
     */
    private static final String UPLOAD_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Serves both as the name of the cache subfolder and as the zip file extension.
     */
    private static final String ZIP = "zip";

    /**
     * Context given to start; it registers the receiver and is needed again to unregister it.
     */
    private Context mContext;
    private UploadRequest mUploadRequest;
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;

    /**
     * Single pause flag shared by the receiver, which sets it, and by the worker and the upload
     * request, which read it.
     */
    private UploadPauseCallBack mUploadPauseCallBack = new UploadPauseCallBack();
    /**
     * Blocks repeat calls to start; the worker clears it only on give-up, on an unreadable file,
     * or after reaching end of file.
     */
    private boolean isInit = false;

    // 重试次数
    private int DEFAULT_RETRY_COUNT = 2;
    /**
     * Volatile because the worker clears it while the receiver and upload read it from other
     * threads.
     */
    private volatile boolean isUploadIng = false;

    /**
     * Only reachable through Holder, so getInstance always returns the same manager.
     */
    private LogUpLoadManager(){

    }

    /**
     * Runs once until isInit is cleared. The worker clears it after giving up, after failing to
     * read the file or after reading the whole file, so start() can be called again later.
     */
    public synchronized void start(Context context){
        if (context == null || isInit){
            LogHelper.getInstance().i(TAG, "context为空或者isInit为true");
            return;
        }
        mContext = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A receiver is registered only when none exists; unRegisterBroadcastReceiver nulls it
        // after a full read, so a later start registers a fresh one.
        if (mNetworkConnectChangedReceiver == null){
            mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
            mContext.registerReceiver(mNetworkConnectChangedReceiver, intentFilter);
        }

        mUploadRequest = new UploadRequest(UploadFile.TYPE_LOG);
        // Set before upload runs, so a start made while offline still blocks further starts; the
        // upload then comes from the receiver once the network returns.
        isInit = true;
        upload(context);
    }

    /**
     * Synchronized with start, so the isUploadIng check-and-set cannot interleave between two
     * callers on the manager.
     */
    private synchronized void upload(final Context context){
        // Returns without touching isUploadIng, so the receiver can still trigger an upload when
        // connectivity comes back.
        if (!DeviceInfoUtils.isNetworkAvailable(context)){
            LogHelper.getInstance().i(TAG, "当前网络有问题，暂时不上传日志");
            return;
        }

        if (isUploadIng){
            LogHelper.getInstance().i(TAG, "正在上传日志中，不重复上传");
            return;
        }
        // Set before the worker is queued, so a second caller cannot start another worker.
        isUploadIng = true;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.getInstance().i(TAG, "开始日志上传....");
                LocalCache<LogUploadStatInfo> uploadTypeCache = new LocalCache<LogUploadStatInfo>(LogUploadStatInfo.class);
                // A non-null record means an earlier pass left an upload unfinished, so that zip
                // is resumed rather than packing a new one.
                LogUploadStatInfo fi = uploadTypeCache.get();
                // 该条数据从没上传过
                if (fi == null) {
                    // 获取可上传的日志记录文件
                    String filePath = getUploadLogFile();
                    // A failed zip returns here with isInit still true, so the next attempt comes
                    // only from the receiver.
                    if (TextUtils.isEmpty(filePath)){
                        isUploadIng = false;
                        return;
                    }
                    File zipFile = new File(filePath);

                    if (!zipFile.exists()){
                        isUploadIng = false;
                        return;
                    }
                    fi = new LogUploadStatInfo();
                    fi.setFilePath(filePath);
                    fi.setFirstUploadTime(System.currentTimeMillis());
                    fi.setSenderId(DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()));
                    fi.setMobile("");
                    fi.setSize(zipFile.length());
                    // Action time is stored as whole seconds since the epoch, cast to int.
                    fi.setActionTime((int)(System.currentTimeMillis() / 1000));
                    // The file name is the text after the last '/', e.g. "/a/zip/u_1_x.zip" gives
                    // "u_1_x.zip"; with no '/' the whole path is used.
                    int lastSeparator = filePath.lastIndexOf("/");
                    fi.setFileName(lastSeparator == -1 ? filePath : filePath.substring(lastSeparator + 1, filePath.length()));
                    // A hash failure is only printed; the record is still saved without a hash and
                    // the upload goes on.
                    try {
                        fi.setHash(QETag.getInstance().calcETag(zipFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Saved before any network call, so a crash from here on resumes the same zip
                    // instead of packing another.
                    uploadTypeCache.saveSync(fi);
                }
                // fileId 为空时先请求服务端生成文件，成功后服务端返回 fileId
                makeFile:
                if (TextUtils.isEmpty(fi.getFileId())) {
                    // On success, break makeFile leaves the whole if block, skipping the give-up
                    // code after the loop.
                    int curCount = 0;
                    do {
                        try {
                            UpLoadResponeInfo responeInfo = mUploadRequest.makeFile(fi, UploadFile.TYPE_LOG);
                            // A try counts as successful only with code 200, a data object and a
                            // non-empty fileId; anything else, or an exception, uses up one try.
                            if (responeInfo.isSuccess() && responeInfo.data != null && !TextUtils.isEmpty(responeInfo.data.optString("fileId"))) {
                                fi.setFileId(responeInfo.data.optString("fileId"));
                                uploadTypeCache.saveSync(fi);
                                break makeFile;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        curCount++;
                    } while (curCount < DEFAULT_RETRY_COUNT);
                    // The record is kept without a fileId, so the next start reuses the same zip
                    // and asks for a fileId again.
                    LogHelper.getInstance().i(TAG, "服务端请求生成文件超过了重试次数，当前的网络可能有问题，不在继续上传了");
                    isUploadIng = false;
                    isInit = false;
                    return;
                }
                // 上传分片
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(fi.getFilePath()));
                    // One buffer is reused for every read, which is why each part is copied out
                    // below.
                    byte[] fdata = new byte[PART_SIZE];
                    int partLen = 0;
                    // 记录是否所有的分片的请求上传请求都走了
                    boolean isRequestAllPartUploadSuccess = false;
                    // 跳过上一次的分片
                    bis.skip((fi.getPartId() - 1) * PART_SIZE);

                    // The skip before this loop moves to (partId-1)*PART_SIZE bytes, e.g. partId 3
                    // skips 1048576 bytes so reading starts at the third part; end of file (-1)
                    // ends the loop.
                    partLoop:
                    while ((partLen = bis.read(fdata)) > -1){
                        // 直接复制 去掉0 返回正常长度的字节数据
                        byte[] partData = new byte[partLen];
                        // The copy trims the part to partLen, so a short last read does not send
                        // bytes left in the buffer from the previous part.
                        System.arraycopy(fdata, 0, partData, 0, partLen);
                        // 重试请求上传
                        int count = 0;
                        // count holds the failed tries of the current part; success or an existing
                        // part jumps to partLoop, which reads the next part and starts count again
                        // at 0.
                        do {
                            // 注意暂停的处理
                            if (mUploadPauseCallBack.isPause()) {
                                LogHelper.getInstance().i(TAG, "暂停了，不做后续上传了");
                                // A pause keeps the record and leaves isInit true; the receiver
                                // calls upload once the network is back, and the upload resumes at
                                // the saved partId.
                                isUploadIng = false;
                                return;
                            }
                            UpLoadResponeInfo upLoadResponeInfo = mUploadRequest.multiPartUpload(partData, fi, mUploadPauseCallBack);
                            // 暂停处理
                            if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_PAUSE) {
                                LogHelper.getInstance().i(TAG, "暂停了，不做后续上传了");
                                isUploadIng = false;
                                return;
                            }
                            // 上传成功
                            if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_SUCCESS){
                                // partId is advanced and saved before the next read, so a resume
                                // after this point skips the part just sent.
                                fi.setPartId(fi.getPartId() + 1);
                                uploadTypeCache.saveSync(fi);
                                // 返回的 path字段不为空,说明文件上传完成
                                if (upLoadResponeInfo.data != null && !TextUtils.isEmpty(upLoadResponeInfo.data.optString("path"))){
                                    // Only a non-empty path in the reply marks the whole file as
                                    // stored; without it the local zip and record are kept.
                                    isRequestAllPartUploadSuccess = true;
                                }
                                continue partLoop;
                            }
                            // 分片已存在
                            else if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_IS_EXIST){
                                fi.setPartId(fi.getPartId() + 1);
                                uploadTypeCache.saveSync(fi);
                                // 分片已存在，直接跳过上传下一分片
                                LogHelper.getInstance().i(TAG, "分片已存在，不做上传了");
                                // The last part already being there means the server has the whole file.
                                if ((long) (fi.getPartId() - 1) * PART_SIZE >= fi.getSize()){
                                    isRequestAllPartUploadSuccess = true;
                                }
                                continue partLoop;
                            }
                            // 分片上传过期
                            else if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_EXPIRED){
                                // 删除缓存 重新上传
                                uploadTypeCache.remove();
                                // With the record removed, the next upload finds none and packs a
                                // new zip; isInit stays true and this zip is not deleted here.
                                LogHelper.getInstance().i(TAG, "分片上传过期了，需要重新上传了");
                                isUploadIng = false;
                                return;
                            }
                            // Any other code, such as a network, hash or parameter error, counts
                            // as one failed try of this part.
                            count++;
                        }while (count < DEFAULT_RETRY_COUNT);
                        // The part failed both tries: the record keeps its partId so a later start
                        // resumes at this part.
                        LogHelper.getInstance().i(TAG, "超过了重试次数，当前的网络可能有问题，不在继续上传了");
                        isUploadIng = false;
                        isInit = false;
                        return;
                    }
                    // 代码执行到这里，即所有请求都走了 说明数据将要上传完毕
                    isInit = false;
                    unRegisterBroadcastReceiver();

                    // 判断当前数据是否给服务端一直走请求到最后，如果走到最后了说明，文件已经上传完毕了 本地日志记录进行 删除
                    if (isRequestAllPartUploadSuccess){
                        // The zip and record are removed only when the server reported completion,
                        // so the next start packs a fresh zip.
                        File zipFile = new File(fi.getFilePath());
                        if (zipFile.exists()){
                            zipFile.delete();
                        }
                        uploadTypeCache.remove();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.getInstance().i(TAG, "io异常,请确认异常");
                    // The zip of this record cannot be read: the record is dropped and start() may
                    // run again, so the next pass packs a new zip.
                    uploadTypeCache.remove();
                    isInit = false;
                } finally {
                    try {
                        if (bis != null){
                            bis.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after end of file or the catch; every earlier return clears the flag
                // itself.
                isUploadIng = false;
            }
        });
    }

    /**
     * The holder class is initialized on the first call here, which creates the single instance
     * lazily under the JVM's class-init locking.
     */
    public static LogUpLoadManager getInstance(){
        return LogUpLoadManager.Holder.sInstance;
    }

    private static class Holder{
        private static final LogUpLoadManager sInstance = new LogUpLoadManager();
    }

    /**
     * Builds <external cache>/zip/<IMEI or unlogin>_<version>_<timestamp>.zip from the app's
     * shared-preference files plus the log root folder, and returns its path; it returns null when
     * a directory, the config or the root path is missing, or when an exception occurs, which is
     * passed to CrashManager.
     */
    public String getUploadLogFile(){
        try {
            Context context = GlobalApplication.getInstance().getApplicationContext();
            if (context == null){
                return null;
            }
            File filesDir = context.getFilesDir();
            File cacheDir = context.getExternalCacheDir();
            if (filesDir == null || cacheDir == null){
                return null;
            }
            LogConfig config = LogHelper.getInstance().getConfig();
            if (config == null){
                return null;
            }
            String rootPath = config.getRootPath();
            if (TextUtils.isEmpty(rootPath)){
                return null;
            }
            String cacheFilePath = cacheDir + File.separator + ZIP;
            if (TextUtils.isEmpty(cacheFilePath)){
                return null;
            }

            File file = new File(cacheFilePath);
            // A plain file named "zip" would block mkdirs, so it is deleted before the folder is
            // made.
            if (file.exists() && file.isFile()){
                file.delete();
            }
            if (!file.exists()){
                file.mkdirs();
            }
            if (!file.isDirectory() && !file.exists()){
                return null;
            }
            String userId = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
            if (TextUtils.isEmpty(userId)){
                userId = NOT_LOGIN;
            }
            String zipCache = cacheFilePath + File.separator + userId + "_" + DeviceInfoUtils.getVersion(context) + "_" + DateUtil.format(new Date(System.currentTimeMillis()), UPLOAD_DATE_FORMAT) + "." + ZIP;
            if (TextUtils.isEmpty(zipCache)){
                return null;
            }
            List<File> fileList = new ArrayList<>();
            // shared_prefs sits beside the files directory, under the app's data directory.
            String sharedPath = filesDir.getParent() + "/shared_prefs";
            File sharedFolder = new File(sharedPath);
            if (sharedFolder.exists()) {
                File[] files = sharedFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // 只收集应用自己的 sp 文件
                        return !TextUtils.isEmpty(name) && name.contains(SharePreferenceUtil.SHARED_PREFERENCE_NAME);
                    }
                });
                // listFiles gives null when the folder cannot be listed, so only a non-empty
                // result is added.
                if (files != null && files.length > 0){
                    Collections.addAll(fileList, files);
                }
            }
            // The log root is added without checking that it exists; ZipUtil decides what happens
            // to a missing folder.
            File logFolder = new File(rootPath);
            fileList.add(logFolder);
            ZipUtil.zipFolders(fileList, zipCache);
            return zipCache;
        }catch (Exception e){
            CrashManager.getInstance().uploadThrowable(e);
        }
        return null;
    }

    /**
     * Deletes the zip cache folder with the zips in it. Does nothing when there is no external
     * cache directory.
     */
    public void deleteLogZipDocument(Context context){
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null){
            return;
        }
        String cacheFilePath = cacheDir + File.separator + ZIP;
        if (TextUtils.isEmpty(cacheFilePath)){
            return;
        }

        File file = new File(cacheFilePath);
        if (file.exists()){
            FileUtils.delete(cacheFilePath);
        }
    }

    /**
     * Connectivity loss sets the pause flag, which the worker checks before each part; regaining
     * it clears the flag and calls upload when no worker is running.
     */
    private class NetworkConnectChangedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)){
                return;
            }
            // 当前网络改变
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                if (DeviceInfoUtils.isNetworkAvailable(context)){
                    // 网络恢复
                    mUploadPauseCallBack.setPause(false);
                    // 并且原来的上传任务也停止了还没执行，则重新启动任务
                    if (!isUploadIng){
                        // Calls upload rather than start, so it also resumes after a give-up that
                        // cleared isInit, as long as the receiver is still registered.
                        upload(GlobalApplication.getInstance());
                    }

                }else {
                    // 网络异常
                    mUploadPauseCallBack.setPause(true);
                }
            }
        }
    }

    /**
     * Posted to the UI thread; nulling the field afterwards lets a later start register a new
     * receiver.
     */
    public void unRegisterBroadcastReceiver(){
        ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
            @Override
            public void run() {
                if (mContext != null){
                    mContext.unregisterReceiver(mNetworkConnectChangedReceiver);
                    mNetworkConnectChangedReceiver = null;
                }
            }
        });
    }
}
