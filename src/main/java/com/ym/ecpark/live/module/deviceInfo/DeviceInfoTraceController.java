/*
 * Keeps the latest OBD connection state and GSM signal strength, and answers device-status queries
 * that arrive as signaling messages. A query of dataType 7 with a non-empty sender is passed from
 * handlerIntent to a background HandlerThread. That thread reads SIM, ACC, SD card, GPS and camera
 * state, builds a dataType 8 reply addressed to the sender and sends it as an intent to another
 * controller. onCreate starts the thread and the telephony listener, and onDestroy stops both.
 */
package com.ym.ecpark.live.module.deviceInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.Data;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.util.StorageUtils;
import com.ym.ecpark.live.framework.AbstractController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 监听obd,sim卡，acc，gps，sdcard 等车机或设备的状态
 */
public class DeviceInfoTraceController extends AbstractController {

    /**
     * Seeded from DeviceInfoUtils in onCreate and then updated by the OBD broadcast.
     */
    private boolean mObdState = false;
    private boolean mAccState = false;
    /**
     * Raw value from the last signal-strength callback; replies carry -110 until the first
     * callback arrives, or for good if listening could not be started.
     */
    private int mGsmSignalStrength = -110;
    /**
     * Created in onCreate; handlerIntent posts to it, so status queries depend on onCreate having
     * run.
     */
    private Handler mBackHandler;
    private HandlerThread mBackHandlerThread;

    @Override
    public String getControllerName() {
        return "Controller_Device_info_trace";
    }

    @Override
    public void onCreate() {
        mBackHandlerThread = new HandlerThread("DeviceInfoTraceController-thread");
        mBackHandlerThread.start();
        // The handler is bound to the new thread's looper, so posted status queries run there one
        // at a time in arrival order.
        mBackHandler = new Handler(mBackHandlerThread.getLooper());
        // OBD 状态初始化
        mObdState = DeviceInfoUtils.getObdState(mEngineService);
        // 开始子信号状态监听
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mEngineService.getSystemService(Context.TELEPHONY_SERVICE);
            // Failures such as a missing telephony service are swallowed; the controller keeps
            // working with the default signal value.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
        }
    }

    // 信号强度监听
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength != null) {
                mGsmSignalStrength = signalStrength.getGsmSignalStrength();
            }
        }
    };

    @Override
    public List<String> getRegisterIntentActionList() {
        ArrayList<String> actionList = new ArrayList<>();
        actionList.add("action_signaling_message");
        actionList.add("COM.YM.ECPARK.BROADCAST.OBDSEND");
        actionList.add("com.intent.action.ACTION_ACC_STATE");
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "COM.YM.ECPARK.BROADCAST.OBDSEND":
                int key = intent.getIntExtra("key",-1);
                int value = intent.getIntExtra("value",0);
                // Only key 10001 carries the OBD state, and a missing key defaults to -1 and is
                // ignored; value 1 means connected, anything else (including a missing value, read
                // as 0) disconnected.
                if(key != 10001) {
                    return;
                }
                LogHelper.getInstance().d("deviceCheckTag"," obd state change : " +((value == 1) ? "连上" : "断开连接" ));
                mObdState = (value == 1);
                break;
            case "com.intent.action.ACTION_ACC_STATE":
                Bundle bundle = intent.getBundleExtra("bundle_extras");
                // Without the bundle the previous ACC state is kept; inside it a missing "state"
                // reads as false.
                if (bundle == null) {
                    return;
                }
                mAccState = bundle.getBoolean("state", false);
                break;
            case "action_signaling_message":
                Object messageData = intent.getSerializableExtra("key_params");
                // Anything other than a Data payload is dropped; its data field becomes the
                // varargs array below.
                if (null == messageData || !(messageData instanceof Data)) {
                    return;
                }
                handlerDeviceCheckRequest(((Data) messageData).data);
                break;
        }

    }


    /**
     * 设备状态查询请求
     */
    private void handlerDeviceCheckRequest(Object... data) {
        // Only the first element is inspected: an Exception is logged, a JSONObject may trigger a
        // status reply, and a String is only logged.
        if (data != null && data.length > 0) {
            if (data[0] instanceof Exception) {
                LogHelper.getInstance().d("deviceCheckTag",((Exception) data[0]).getMessage());
                ((Exception) data[0]).printStackTrace();
                return;
            }
            try {
                if (data[0] instanceof JSONObject) {
                    JSONObject json = (JSONObject) data[0];
                    // A missing dataType defaults to 7, so a message without one is still treated
                    // as a status query; any other type is ignored.
                    int messageType = json.optInt("dataType",7);
                    if(messageType != 7) return;
                    // The sender id is required because it becomes the reply's "to" field.
                    if(TextUtils.isEmpty(json.optString("from"))) return;
                    LogHelper.getInstance().d("deviceCheckTag","handlerDeviceCheckRequest Origin Message String : " + json.toString());
                    final String from = json.optString("from");

                    // Gathering device state runs on the background thread rather than the
                    // caller's thread, and the runnable captures the final copy of from.
                    mBackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            traceDeviceInfoAndSend(from);
                        }
                    });

                }else if(data[0] instanceof String){
                    String message = data[0].toString();
                    LogHelper.getInstance().d("deviceCheckTag","message:" + message);
                }else{
                    LogHelper.getInstance().d("deviceCheckTag","error message type!!");
                }
            } catch (Exception e) {
                LogHelper.getInstance().d("deviceCheckTag","handler message error!!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据传递进来的device ID 去查询设备状态并且发送到设备端
     */
    private void traceDeviceInfoAndSend(String deviceId) {
        try {
            JSONObject dataValueJson = new JSONObject();
            dataValueJson.put("simState", DeviceInfoUtils.ishasSimCard(mEngineService) ? 1 : 0); //SIM卡状态
            dataValueJson.put("gsmDbm", mGsmSignalStrength);//GSM信号强度，可能为负
            dataValueJson.put("accState", DeviceInfoUtils.getAccState(mEngineService) ? 1 : 0); // ACC状态
            dataValueJson.put("sdState", StorageUtils.isSDMounted(mEngineService) ? 1 : 0); // SD卡状态：1-挂载中；0-未挂载
            dataValueJson.put("gpsState", DeviceInfoUtils.isGPSOpen(mEngineService) ? 1 : 0); // GPS状态：1-开启；0-未开启
            dataValueJson.put("obdState", mObdState ? 1 : 0);
            dataValueJson.put("backCamState", DeviceInfoUtils.getAHDCameraConnected(mEngineService)? 1:0);
            JSONObject data = new JSONObject();
            data.put("to", deviceId);
            // The reply goes back to the querying sender and carries this device's IMEI as its
            // sender.
            data.put("from", DeviceInfoUtils.getIMEI(mEngineService));
            data.put("dataType", 8);  // 8-设备状态回复信息
            data.put("data", dataValueJson);
            LogHelper.getInstance().d("deviceCheckTag","sendMessage :" + data.toString());
            Intent intent = new Intent();
            intent.setAction("action_signaling_send_message");
            intent.putExtra("key_signaling_send_message_id", "message");
            intent.putExtra("key_params", new Data(data));
            // The reply leaves through another controller's intent handling, wrapped in Data under
            // key_params, the same extra name used for incoming messages.
            sendIntentToOtherController(intent);
        } catch (Exception e) {
            LogHelper.getInstance().d("deviceCheckTag","traceDeviceInfoAndSend error : " + e.getMessage());
            e.printStackTrace();
        }
    }
    

    
    
    @Override
    public void onDestroy() {
        // The telephony service no longer calls back into this controller.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mEngineService.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
    	 // quit() discards queued runnables, so status queries still waiting get no reply.
    	 mBackHandlerThread.quit();
         mBackHandlerThread = null;
    }
}
