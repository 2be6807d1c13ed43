/*
 * Holds the service's controllers and routes intents to them by action. The constructor builds the
 * dispatcher and registers five controllers, and each one gets the service and dispatcher attached
 * and its action list recorded against its name. performIntent looks up the names registered for
 * an intent's action and calls each controller's handlerIntent, while performOnCreate and
 * performOnDestroy fan the lifecycle calls out to all controllers.
 */
package com.ym.ecpark.live.framework;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.ym.ecpark.live.module.config.ConfigController;
import com.ym.ecpark.live.module.deviceInfo.DeviceInfoTraceController;
import com.ym.ecpark.live.module.signaling.SignalingServiceController;
import com.ym.ecpark.live.module.update.UpdateController;
import com.ym.ecpark.live.module.zego.ZegoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControllerManager {
    // 控制器集合，以控制器对象的标识为 Key
    private HashMap<String, AbstractController> mControllers = new HashMap<>();
    // 控制器事件注册的集合，以控制器事件 Action 为 Key
    private HashMap<String, ArrayList<String>> mActionRegisterMap = new HashMap<>();
    private IntentDispatcher mIntentDispatcher;

    private Service mEngineService;

    /**
     * Registration finishes here, before performOnCreate, so every controller already has
     * mEngineService when its onCreate runs.
     */
    public ControllerManager(Service engineService) {
        mEngineService = engineService;
        mIntentDispatcher = new IntentDispatcher(this);
        registerController(new ConfigController());
        registerController(new SignalingServiceController());
        registerController(new DeviceInfoTraceController());
        registerController(new ZegoController());
        registerController(new UpdateController());
    }

    /**
     * Throws RuntimeException for a null controller or an empty name. A controller that lists no
     * actions is still attached and stored, so it gets onCreate and onDestroy but never an intent.
     */
    public void registerController(AbstractController controller) {
        if (controller == null) {
            throw new RuntimeException("the register controller is null ");
        }
        String controllerName = controller.getControllerName();
        if (TextUtils.isEmpty(controllerName)) {
            throw new RuntimeException("the controller name is not be allow null or Empty");
        }
        controller.attachService(mEngineService, mIntentDispatcher);
        // A second controller with the same name replaces the first here, but the first one's
        // action entries stay, now pointing at the newer controller.
        mControllers.put(controllerName, controller);

        List<String> actionList = controller.getRegisterIntentActionList();
        if (actionList == null || actionList.size() <= 0) {
            return;
        }

        for (String action : actionList) {
            ArrayList<String> list = mActionRegisterMap.get(action);
            if (list == null) {
                list = new ArrayList<>();
                mActionRegisterMap.put(action, list);
            }
            // Duplicates are kept: if two registrations under one name both list an action, that
            // controller's handlerIntent runs twice per intent.
            list.add(controllerName);
        }
    }

    /**
     * Order of onCreate calls follows HashMap iteration, not registration order, so no controller
     * can count on another having been created first.
     */
    public void performOnCreate() {
        if (mControllers.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, AbstractController>> iterator = mControllers.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, AbstractController> entry = iterator.next();
            AbstractController abstractController = entry.getValue();
            if (abstractController != null) {
                abstractController.onCreate();
            }
        }
    }

    /**
     * Silently drops null intents, intents with no action, and actions nobody registered. Matching
     * controllers run synchronously on the caller's thread, in the order they registered for that
     * action.
     */
    public void performIntent(Intent intent) {
        if (mControllers.isEmpty() || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        ArrayList<String> controllerList = mActionRegisterMap.get(intent.getAction());
        if (controllerList == null || controllerList.isEmpty()) {
            return;
        }
        for (String controllerName : controllerList) {
            AbstractController controller = mControllers.get(controllerName);
            if (controller != null) {
                controller.handlerIntent(intent);
            }
        }
    }

    /**
     * Same unordered fan-out as performOnCreate, calling onDestroy on each stored controller.
     */
    public void performOnDestroy() {
        if (mControllers.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, AbstractController>> iterator = mControllers.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, AbstractController> entry = iterator.next();
            AbstractController abstractController = entry.getValue();
            if (abstractController != null) {
                abstractController.onDestroy();
            }
        }
    }
}
