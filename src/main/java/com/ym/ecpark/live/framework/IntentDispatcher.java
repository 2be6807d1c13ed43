/*
 * Gives controllers a path back into ControllerManager: only non-null intents that carry an action
 * are passed on to performIntent.
 */
package com.ym.ecpark.live.framework;

import android.content.Intent;
import android.text.TextUtils;

public class IntentDispatcher {

    private ControllerManager mControllerManager;

    public IntentDispatcher(ControllerManager controllerManager) {
        mControllerManager = controllerManager;
    }


    public void sendIntentToOtherController(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        mControllerManager.performIntent(intent);
    }

}
