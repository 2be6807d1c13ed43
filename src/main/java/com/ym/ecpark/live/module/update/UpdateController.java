/*
 * Checks a remote server for a newer APK, downloads it with OkDownload and, once the file's MD5
 * matches the server's value, broadcasts its path so the system installs it silently. onCreate
 * records the running version, cleans up after a completed upgrade, then runs a first check. Later
 * checks come from registered intents (heartbeat, boot, ACC state); these run at most once per 30
 * minutes and only while ACC is on. checkUpgrade posts device data asynchronously and, when the
 * reply asks for an upgrade, calls startDownload, whose listener verifies and installs in taskEnd.
 * Shared state is the in-memory last-check time plus two SharedPreferences keys: the last recorded
 * version and the time of the last install broadcast.
 */
package com.ym.ecpark.live.module.update;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.commons.http.RestApi;
import com.ym.ecpark.live.commons.util.FileUtils;
import com.ym.ecpark.live.commons.util.MD5Utils;
import com.ym.ecpark.live.commons.util.StringUtil;
import com.ym.ecpark.live.framework.AbstractController;
import com.ym.ecpark.live.module.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *  接收版本更新
 */

public class UpdateController extends AbstractController {
    // 上一次发送昇级的时间不小于多久，防止系统连续重启导致表如假死
    private final static long LIMIT_TIME_OF_SEND_UPGRADE = 3 * 30 * 60 * 1000;

    // 检查升级的时间间隔
    private final static long LIMIT_TIME_OF_CHECK_UPGRADE = 30 * 60 * 1000;

    private String testUrl = "http://downloads.example/test/app.apk";

    /**
     * Tag key under which the server MD5 is attached to a DownloadTask, so taskEnd reads the
     * expected hash from the task itself.
     */
    private final int INDEX_MD5 = 1;
    // 上一次检查升级版本的时间
    private long mLastCheckUpgradeTime = 0L;

    /**
     * Download directory; it is deleted whole after a successful upgrade and on any hash failure,
     * so everything inside it goes with it.
     */
    private final String FILE_PATH = "/storage/sdcard0/yamei/live";

    @Override
    public String getControllerName() {
        return "UpdateController";
    }

    @Override
    public void onCreate() {
        // Version of the running APK, compared against the version stored on the previous start.
        String lastVersion = DeviceInfoUtils.getApkVersion();
        try {
            // A stored version older than the running one means an upgrade was installed since the
            // last start, e.g. stored "1.2.0" and running "1.3.0" gives compareVersion < 0 and
            // triggers cleanup; an empty stored value (first run) skips it.
            if(!TextUtils.isEmpty(lastVersion) && !TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(
                    "key_upgrade_current_version")) &&
                    StringUtil.compareVersion(SharePreferenceUtil.getInstance().getString(
                            "key_upgrade_current_version"), lastVersion) < 0) {
                // 如果是从老版本升级到新版本的
                LogHelper.getInstance().d("update","发现本地最新app版本号为 :"+lastVersion +" ,而之前的版本号为："+
                        SharePreferenceUtil.getInstance().getString("key_upgrade_current_version") +" ,升级成功！开始清除本地apk文件");
               // The installed APK is no longer needed, and the reset timestamp keeps the
               // 90-minute send guard from blocking the next upgrade.
               FileUtils.delete(FILE_PATH);
                SharePreferenceUtil.getInstance().putLong("key_last_time_sent_to_upgrade",0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Written on every start, even if the block above threw, so the next start compares
        // against this version.
        SharePreferenceUtil.getInstance().putString("key_upgrade_current_version",lastVersion);
        // Set before the first check so a heartbeat arriving within 30 minutes does not start a
        // second one.
        mLastCheckUpgradeTime = System.currentTimeMillis();
        checkUpgrade();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> actionList = new ArrayList<>();
        // action_test downloads the fixed testUrl instead of asking the server.
        actionList.add("action_test");
        actionList.add("action_heart_beat");
        actionList.add("com.intent.action.ACTION_ACC_STATE");
        actionList.add(Intent.ACTION_BOOT_COMPLETED);
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        String action = intent.getAction();
        switch (action){
            case "action_test":
                startDownload(testUrl,"test.apk",null);
                break;

            // Logs on ACC on, then has no break and falls through into the shared throttled check
            // below.
            case "com.intent.action.ACTION_ACC_STATE":
                if (DeviceInfoUtils.getAccState(mEngineService)) {
                    LogHelper.getInstance().d("update","acc on，开始检查更新");
                }
            case Intent.ACTION_BOOT_COMPLETED:
            case "action_heart_beat": {
                // Example: last check at 10:00, heartbeat at 10:20 gives 20 min < 30 min and
                // returns; at 10:31 it proceeds, but only if ACC is on.
                if ((System.currentTimeMillis() - mLastCheckUpgradeTime < LIMIT_TIME_OF_CHECK_UPGRADE) ||
                        !DeviceInfoUtils.getAccState(mEngineService)) {
                    return;
                }
                // Updated before the request is sent, so a failed request still waits a full
                // interval before retrying.
                mLastCheckUpgradeTime = System.currentTimeMillis();
                checkUpgrade();
                break;
            }
        }
    }

    /**
     * 发送请求检查升级
     */
    private void checkUpgrade() {
        // Exceptions while building the JSON or request are caught at the end; network failures
        // arrive in onFailure instead.
        OkHttpClient client = RestApi.getInstance().client();
        String imei = DeviceInfoUtils.getIMEI(mEngineService);
        String version = DeviceInfoUtils.getApkVersion();
        try {
            String deviceName = Build.MODEL;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("version", version);
            jsonObject.put("type", "1");
            jsonObject.put("deviceName", deviceName);
            RequestBody body = new FormBody.Builder()
                    .add("data", jsonObject.toString())
                    .build();
            // Base address comes from config key upgradeUrl; with the empty default the URL has no
            // scheme, OkHttp's builder throws IllegalArgumentException, and the outer catch logs
            // it.
            String urlString = ConfigManager.getInstance().getString("upgradeUrl", "") + "/upgrade/ask-upgrade";
            Request request = new Request.Builder()
                    .url(urlString)
                    .post(body)
                    .build();
            LogHelper.getInstance().d("update", "发起更新检测,url is :" + urlString);
            LogHelper.getInstance().d("update", "参数为:" + jsonObject.toString());
            // enqueue returns at once and runs the callback on an OkHttp worker thread, so
            // startDownload is called off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.getInstance().d("update", "请求更新api失败 :" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(null ==response.body()){
                        return;
                    }
                    try {
                        // string() reads and consumes the whole body; it can only be called once
                        // per response.
                        String result  = response.body().string();
                        LogHelper.getInstance().d("update", "请求更新api返回结果:" +result);
                        if(TextUtils.isEmpty(result)){
                            return;
                        }
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code","");
                        // Only the code "00000" counts as success; any other value, or a missing
                        // code, stops here.
                        if(!"00000".equals(code)){
                            LogHelper.getInstance().d("update", "返回码错误");
                            return;
                        }
                        JSONObject data = json.getJSONObject("data");
                        if(null ==data){
                            LogHelper.getInstance().d("update", "data is null");
                            return;
                        }
                        String lastVersion = data.optString("version");
                        String upgradeUrl = data.optString("upgradeUrl");
                        String md5 = data.optString("md5");
                        // Defaults to -1 when absent, so a reply without status never starts a
                        // download.
                        int status = data.optInt("status",-1);

                        // Downloads only when status is 1 and the server version is newer than the
                        // installed one; the file name is taken from the URL.
                        if(status==1 && StringUtil.compareVersion(DeviceInfoUtils.getVersion(mEngineService),lastVersion)<0){
                            startDownload(upgradeUrl,StringUtil.getFileName(upgradeUrl),md5);
                        }else{
                            LogHelper.getInstance().d("update", "不需要更新");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.getInstance().d("update", "发起更新检测失败 :" + e.getMessage());
        }
    }

    /**
     * 开始下载
     * @param url 下载地址
     * @param fileName  文件名称
     * @param md5  服务端返回的MD5
     */
    private void startDownload(String url,String fileName,final String md5){
        // All three are required; without an MD5 there is nothing to verify the file against, so
        // nothing is downloaded.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5)){
            LogHelper.getInstance().d("update", "start Download 一个参数为空");
            return;
        }

        File rootDoc = new File(FILE_PATH);
        if(!rootDoc.exists()){
            rootDoc.mkdirs();
        }

        LogHelper.getInstance().d("update", "开始触发下载 :");
        // One connection, a fixed file name rather than one from the response, and callbacks on
        // the download thread instead of the UI thread, so hashing in taskEnd does not block the
        // main thread. With setPassIfAlreadyCompleted an already completed file is reported
        // finished without downloading again, and is still hashed in taskEnd.
        DownloadTask task = new DownloadTask.Builder(url, FILE_PATH, fileName)
                .setAutoCallbackToUIThread(false)  // 取消回调线程的设置
                .setConnectionCount(1) // 强制单线程下载 perform download with single thread.
                .setFilenameFromResponse(false)
                .setPassIfAlreadyCompleted(true)
                .setMinIntervalMillisCallbackProcess(6000) //设置多长时间强制刷新
                .setReadBufferSize(8192)
                .setPriority(999)
                .setWifiRequired(false)
                .build();
        task.addTag(INDEX_MD5,md5);
        task.enqueue(new DownloadListener4WithSpeed() {
            // The callbacks up to blockEnd only log; progress is reported at most every 6 seconds
            // as set on the builder.
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                LogHelper.getInstance().d("update", "taskStart :" +  task.getFile().getAbsolutePath());
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogHelper.getInstance().d("update", "connectStart :" + task.getFilename()+" blockIndex:"+blockIndex);
            }


            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogHelper.getInstance().d("update", "connectEnd :" + task.getFilename()+" blockIndex:"+blockIndex + " requestCode:"+responseCode);
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                LogHelper.getInstance().d("update", "infoReady :" + task.getFilename()+" BreakpointInfo:"+info.toString()
                +" fromBreakpoint:"+fromBreakpoint);
            }


            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
                LogHelper.getInstance().d("update", "progressBlock :" + task.getFilename()+" blockIndex:"+blockIndex
                +" currentBlockOffset:"+currentBlockOffset);
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                LogHelper.getInstance().d("update", "progress :" + task.getFilename()+" currentOffset:"+currentOffset
                +" taskSpeed:"+taskSpeed.toString());
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
                LogHelper.getInstance().d("update", "blockEnd :" + task.getFilename()+" blockIndex:"+blockIndex
                +" BlockInfo:"+info.toString());
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // Logs the callback thread, which setAutoCallbackToUIThread(false) keeps off the
                // main thread.
                LogHelper.getInstance().d("update", "是否是主线程："+ ThreadManager.isMainThread());
                String endException = null==realCause ? " - ":realCause.getMessage();
                String md5 = null==task.getTag(INDEX_MD5)?"":(String)task.getTag(INDEX_MD5);
                LogHelper.getInstance().d("update", "taskEnd :" + task.getFilename() +" md5: " +md5 + " EndCause:"+cause+" Exception:"+endException);
                // With ACC off nothing is verified or installed; the downloaded file is left on
                // disk.
                if (!DeviceInfoUtils.getAccState(mEngineService)) {
                    LogHelper.getInstance().d("update", "此时正在acc off，先不更新");
                    return;
                }
                // Any other end cause (error, cancel, and so on) ends handling without touching
                // files.
                if(cause != EndCause.COMPLETED){
                    return;
                }
                if (TextUtils.isEmpty(task.getFilename())){
                    LogHelper.getInstance().d("update", "task 文件名为空！！！");
                    return;
                }
                if (TextUtils.isEmpty(md5)){
                    LogHelper.getInstance().d("update", "task  md5 为空！！！");
                    return;
                }

                if(null == task.getFile() || TextUtils.isEmpty(task.getFile().getAbsolutePath())){
                    LogHelper.getInstance().d("update", "task 文件为空或者路径为空");
                    return;
                }
                // The guard keeps a failing install from looping into repeated reboots: 3 * 30 *
                // 60 * 1000 = 5,400,000 ms, i.e. 90 minutes between broadcasts, e.g. a broadcast
                // at 12:00 blocks any new one until 13:30.
                try {
                    // 防止出错系统自启动连续不断的重启，不短于N小时才发一次 刷机广播
                    if ((System.currentTimeMillis() - SharePreferenceUtil.getInstance().getLong(
                            "key_last_time_sent_to_upgrade")) < LIMIT_TIME_OF_SEND_UPGRADE) {
                        LogHelper.getInstance().d("update", "距离上一次发出升级请求给系统还没到1个半小时，不在重复发送");
                        return;
                    }

                    long calculateHashStartTime = System.currentTimeMillis();
                    LogHelper.getInstance().d("update", "开始hash文件");
                    // Hashes the whole file synchronously on the listener thread; the log reports
                    // how long it took.
                    String fileHash = MD5Utils.getHash(task.getFile().getAbsolutePath());
                    LogHelper.getInstance().d("update", "hash用时："+ (System.currentTimeMillis() - calculateHashStartTime) + " ,服务下发的文件hash："+ md5
                    +"  本地文件的hash:"+fileHash);
                    // Plain string equality, so the server value and the local hash must use the
                    // same hex letter case.
                    if(md5.equals(fileHash)){

                        LogHelper.getInstance().d("update", "发送静默安装广播给系统，路径为："+ task.getFile().getAbsolutePath());

                        // The action and extra name are what the system installer listens for; the
                        // time is stored only after the broadcast is sent, which arms the
                        // 90-minute guard.
                        Intent intent = new Intent();
                        intent.setAction("com.jaltato.action.APKINSTALL");
                        intent.putExtra("com.jaltato.extra.PATH",task.getFile().getAbsolutePath());
                        mEngineService.sendBroadcast(intent);
                        SharePreferenceUtil.getInstance().putLong("key_last_time_sent_to_upgrade",System.currentTimeMillis());
                    }else{
                        LogHelper.getInstance().d("update", "hash匹配失败！文件损坏或者下载失败");
                        // Removing the breakpoint record keeps the next download of this task from
                        // resuming onto the bad data; deleting the directory removes the file
                        // itself.
                        OkDownload.with().breakpointStore().remove(task.getId());
                        FileUtils.delete(FILE_PATH);
                    }
                } catch (Throwable e) {
                    LogHelper.getInstance().d("update", "校验hash异常："+e.getMessage());
                    // Any error while checking or sending gets the same cleanup, so the next check
                    // downloads from scratch.
                    OkDownload.with().breakpointStore().remove(task.getId());
                    FileUtils.delete(FILE_PATH);
                    e.printStackTrace();
                }
            }
        });
    }
}
