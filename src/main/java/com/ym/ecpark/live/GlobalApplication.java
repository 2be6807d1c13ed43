/*
 * Application entry point that keeps a static reference to itself. It sets up the wake-lock
 * helper, local logging, the live-room SDK context and crash reporting, then starts the
 * long-running service. Logging is set up before anything logs, and the service is started last,
 * because the service constructor logs right away.
 */
package com.ym.ecpark.live;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ym.ecpark.common.log.manager.LogConfig;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.CrashManager;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.WakeLockManager;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class GlobalApplication extends Application {
    /**
     * Set in onCreate; getInstance() returns null before that.
     */
    private static GlobalApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WakeLockManager.init(this);
        // Must run before the log call below and before the service starts, since both go through
        // LogHelper.
        initLogHelper();
        initZego();
        CrashManager.getInstance().init();

        // The IMEI is also the log user id set in initLogHelper, so crash reports and log folders
        // share one identifier.
        String imei = DeviceInfoUtils.getIMEI(this);
        LogHelper.getInstance().d("test", "imei: " + imei);
        CrashManager.getInstance().setUserId(imei);

        Intent intent = new Intent(this, YAMELiveService.class);
        startService(intent);
    }

    private void initZego() {
        // Supplies this application as the SDK context; the other three values are returned as
        // fixed values.
        ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContextEx() {
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public long getLogFileSize() {
                return 10;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return GlobalApplication.this;
            }
        });
    }


    /**
     * Returns null if onCreate has not run yet.
     */
    public Context getContext() {
        if (instance == null) {
            return null;
        }
        return instance.getApplicationContext();
    }

    public static GlobalApplication getInstance() {
        return instance;
    }


    /**
     * The IMEI becomes the per-user folder in the local log path. Six save days means
     * clearOverdueLog deletes date folders older than six days. File logging is on, with no
     * encryption.
     */
    private void initLogHelper(){
        String mobile = DeviceInfoUtils.getIMEI(getApplicationContext());
        LogConfig.LogConfigBuilder builder = new LogConfig.LogConfigBuilder(getApplicationContext())
                .setBuildType(BuildConfig.BUILD_TYPE)
                .setLogLevel(Log.VERBOSE)
                .setFileLogLevel(Log.VERBOSE)
                .setLocalLogEnable(true)
                .setNeedEncrypt(false)
                .setUserId(mobile)
                .setLogSaveDay(6);
        LogHelper.getInstance().init(builder.create());
    }
}
