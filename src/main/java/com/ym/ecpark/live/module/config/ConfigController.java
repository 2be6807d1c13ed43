/*
 * Keeps a repeating wake-up heartbeat and a periodic config refresh. onCreate loads cached and
 * network config, then arms an exact elapsed-realtime alarm whose PendingIntent starts
 * YAMELiveService with action_heart_beat. When that intent returns through ControllerManager,
 * handlerIntent re-arms the alarm and broadcasts a heartbeat intent. At most every 30 minutes it
 * also refreshes config on a worker thread, clears old local logs, and then uploads or deletes log
 * archives according to logFlag. A failed alarm setup is retried after 10 seconds.
 */
package com.ym.ecpark.live.module.config;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.ym.ecpark.common.log.local.OnLogClearListener;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.YAMELiveService;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.commons.WakeLockManager;
import com.ym.ecpark.live.framework.AbstractController;
import com.ym.ecpark.live.module.uploader.request.LogUpLoadManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigController extends AbstractController {

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long UPDATE_CONFIG_TIME_LIMIT = 30 * 60 * 1000;
    // 心跳间隔
    private static final int  NORMAL_HEARTBEAT_TIME = 180 * 1000;
    // 间隔
    private static final int  SLEEP_HEARTBEAT_TIME  = 300 * 1000;
    /**
     * The alarm currently armed, kept so that re-arming cancels it first and only one heartbeat
     * alarm stays pending.
     */
    private PendingIntent mCurrentPendingIntent;

    /**
     * Wall-clock millis of the last config refresh, or of onCreate; each heartbeat compares it
     * against UPDATE_CONFIG_TIME_LIMIT.
     */
    private long mAccumulativeTime = 0;

    public ConfigController() {
    }

    @Override
    public String getControllerName() {
        return "config_controller";
    }


    @Override
    public void onCreate() {
        ConfigManager.getInstance().init();
        ConfigManager.getInstance().updateNetwork();
        setupHeartBeatAlarm();
        // Set after the startup update is queued, so the first heartbeat-driven refresh comes no
        // sooner than 30 minutes later.
        mAccumulativeTime = System.currentTimeMillis();
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        ArrayList<String> actionList = new ArrayList<>();
        actionList.add("action_heart_beat");
        actionList.add("android.net.wifi.WIFI_AP_STATE_CHANGED");
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        String action = intent.getAction();
        // performIntent drops intents without an action, so action is non-null here and the string
        // switch cannot throw.
        switch (action) {
            // setExact fires only once, so re-arming first keeps the heartbeat chain going, and
            // the interval is picked again from the current ACC state each time.
            case "action_heart_beat":
                // 使用 AlarmManger 循环间隔发送心跳消息
                setupHeartBeatAlarm();
                // Broadcast failures are swallowed so they never skip the refresh check below.
                try {
                    long time = System.currentTimeMillis();
                    int key = 9001;
                    int value = 0;
                    //发送心跳广播
                    Intent obd = new Intent("COM.YM.ECPARK.BROADCAST.OBDRECV");
                    obd.putExtra("key", key);
                    obd.putExtra("time", time);
                    obd.putExtra("value", value);
                    mEngineService.sendBroadcast(obd);
                } catch (Exception e) {
                }
                // Example: with the last refresh at time t, a heartbeat at t+1,500,000 ms returns
                // here, while one at t+1,800,000 ms or later refreshes. With 180,000 ms heartbeats
                // that is about every tenth one.
                if(System.currentTimeMillis() - mAccumulativeTime < UPDATE_CONFIG_TIME_LIMIT) {
                    return;
                }
                // Reset before the work is queued, so heartbeats arriving while a refresh runs do
                // not start another.
                mAccumulativeTime = System.currentTimeMillis();
                LogHelper.getInstance().d("configTag", "half hour go,now ConfigManager updateNetwork!");
                // The wake lock is held from here until updateNetworkSync returns on the worker
                // thread, keeping the device awake through the network call.
                WakeLockManager.getInstance().acquire();
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.getInstance().updateNetworkSync();
                        WakeLockManager.getInstance().release();
                        // Upload or deletion waits for the overdue-log cleanup to report back.
                        // After a failed cleanup, logs are still uploaded when logFlag is 1, but
                        // nothing is deleted.
                        LogHelper.getInstance().clearOverdueLocalLog(new OnLogClearListener() {
                            @Override
                            public void onLogClearSuccess() {
                                if(ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG,false)) {
                                    LogHelper.getInstance().d("configTag", "start to upload log!");
                                    LogUpLoadManager.getInstance().start(mEngineService);
                                } else {
                                    LogUpLoadManager.getInstance().deleteLogZipDocument(mEngineService);
                                }
                            }

                            @Override
                            public void onLogClearFailed(int code, String message) {
                                if(ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG,false)) {
                                    LogHelper.getInstance().d("configTag", "start to upload log!");
                                    LogUpLoadManager.getInstance().start(mEngineService);
                                }
                            }
                        });
                    }
                });
                break;
            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        setupHeartBeatAlarm();
    }

    /**
     * setExact needs API 19, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupHeartBeatAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) mEngineService.getSystemService(Context.ALARM_SERVICE);

            // Cancels the alarm this instance armed last, before a replacement PendingIntent is
            // built.
            if (mCurrentPendingIntent != null) {
                alarmManager.cancel(mCurrentPendingIntent);
            }
            int heartBeatTime = getHeartBeatTime();
            Intent intent = new Intent(mEngineService, YAMELiveService.class);
            intent.setAction("action_heart_beat");
            intent.putExtra("key_params", (long) heartBeatTime);
            mCurrentPendingIntent = PendingIntent.getService(mEngineService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // With the same request code, target and action, FLAG_UPDATE_CURRENT returns a
            // matching PendingIntent, so this cancel also clears an alarm left when
            // mCurrentPendingIntent was still null.
            try {
                alarmManager.cancel(mCurrentPendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fires heartBeatTime ms from now on the elapsed-realtime clock and wakes the device;
            // for example, 180,000 ms when ACC is on.
            if (alarmManager != null) {
                LogHelper.getInstance().d("rtcTag", "设置唤醒闹钟,时间间隔为 : " + heartBeatTime);
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + heartBeatTime, mCurrentPendingIntent);
            } else {
                LogHelper.getInstance().d("rtcTag", "设置唤醒闹钟异常,10秒后重新设置，异常消息为alarmManager为空");
                delaySetupHeartBeatALarm();
            }
        } catch (Exception e) {
            // Any exception schedules a retry 10 s later, so one failure does not end the
            // heartbeat chain.
            e.printStackTrace();
            LogHelper.getInstance().d("rtcTag", "设置唤醒闹钟异常,10秒后重新设置，异常消息为: " + e.getMessage());
            delaySetupHeartBeatALarm();
        }
    }


    /**
     * Holds a wake lock through the 10,000 ms wait on the UI thread and releases it just before
     * retrying; a failing retry schedules yet another.
     */
    private void delaySetupHeartBeatALarm() {
        WakeLockManager.getInstance().acquire();
        ThreadManager.postDelayed(ThreadManager.THREAD_UI, new Runnable() {
            @Override
            public void run() {
                WakeLockManager.getInstance().release();
                setupHeartBeatAlarm();
            }
        }, 10000L);
    }

    /**
     * 180,000 ms when DeviceInfoUtils.getAccState reports true, otherwise 300,000 ms.
     */
    private int getHeartBeatTime() {
        int heatBeatTime;
        if (DeviceInfoUtils.getAccState(mEngineService)) {
            heatBeatTime = NORMAL_HEARTBEAT_TIME;
        } else {
            heatBeatTime = SLEEP_HEARTBEAT_TIME;
        }
        return heatBeatTime;
    }
}
