/*
 * Long-running service that hands its lifecycle events and every start intent to a
 * ControllerManager, which dispatches them to its controllers. Each step is timed and logged under
 * the "framework" tag. The manager is built in the constructor, so it exists before onCreate,
 * onStartCommand or onDestroy can run. Binding is not supported.
 */
package com.ym.ecpark.live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.framework.ControllerManager;

/**
 * 常驻服务，把收到的指令交给 ControllerManager 分发处理
 */
public class YAMELiveService extends Service {
    /**
     * 逻辑控制分发中枢实例
     */
    private ControllerManager mControllerManager;

    /**
     * The manager receives this service during construction, before onCreate, so it must not rely
     * on the service being fully created.
     */
    public YAMELiveService() {
        long startTime = System.currentTimeMillis();

        LogHelper.getInstance().d("framework", "YAMELiveService init");

        /**
         * 构造ControllerManager
         */
        mControllerManager = new ControllerManager(this);

        long endTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YAMELiveService init finish!cost time is " + (endTime - startTime));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YAMELiveService onCreate");
        //唤起ControllerManager内部Controller的onCreate操作
        mControllerManager.performOnCreate();
        long endTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YAMELiveService onCreate finish!cost time is " + (endTime - startTime));
    }

    /**
     * 二次进入Service
     *
     * @param intent  意图
     *                action为指令值，param为指令参数
     * @param startId 唯一Id
     * @return int    此参数含义见文档
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long startTime = System.currentTimeMillis();
        // An empty action stands in for a null intent, so the log line never prints "null" from a
        // missing intent.
        String action = "";
        if(intent != null){
            action = intent.getAction();
        }
        LogHelper.getInstance().d("framework", "YAMELiveService onStartCommand:" + action);
        //唤起ControllerManager内部Controller的performIntent操作
        mControllerManager.performIntent(intent);
        long endTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YAMELiveService onStartCommand finish!cost time is " + (endTime - startTime));
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // call may pass a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService call fails with this exception, so the service can only be used through
        // startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Controllers are torn down before super.onDestroy(), while the service is still valid.
        mControllerManager.performOnDestroy();
        LogHelper.getInstance().d("framework", "onDestroy");
        super.onDestroy();
    }
}
