/*
 * Base type for modules hosted by a Service. ControllerManager attaches the service and
 * dispatcher, drives onCreate and onDestroy, and calls handlerIntent for every action listed by
 * getRegisterIntentActionList.
 */
package com.ym.ecpark.live.framework;

import android.app.Service;
import android.content.Intent;

import java.util.List;

public abstract class AbstractController {

    protected Service mEngineService;
    private IntentDispatcher mIntentDispatcher;

    /**
     * service 创建时调用
     */
    public abstract void onCreate();

    /**
     * 返回该 Controller 的 Name
     */
    public abstract String getControllerName();

    /**
     * 获取该控制器注册接收的 IntentAction
     */
    public abstract List<String> getRegisterIntentActionList();

    /**
     *
     * @param intent 接收到的 intent
     */
    public abstract void handlerIntent(Intent intent);

    protected void attachService(Service engineService, IntentDispatcher intentDispatcher) {
        mEngineService = engineService;
        mIntentDispatcher = intentDispatcher;
    }

    public void sendIntentToOtherController(Intent intent) {
        // Valid only after attachService; until then the dispatcher is null.
        mIntentDispatcher.sendIntentToOtherController(intent);
    }

    public abstract void onDestroy();

}
