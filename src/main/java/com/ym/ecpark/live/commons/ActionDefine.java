/*
 * Broadcast action names grouped by purpose: a test action, ACC on, off and state, signaling
 * events and heartbeat, collision video and picture paths, OBD sending, picture data fetching,
 * alarm video and picture capture, and hotspot state changes.
 */
package com.ym.ecpark.live.commons;

public class ActionDefine {
    //--test
    public static final String ACTION_TEST = "action_test";
    //--accstate
    public static final String ACTION_ACC_OFF_STATE = "com.jaltato.acc_off";
    public static final String ACTION_ACC_ON_STATE = "com.jaltato.acc_on";
    public static final String ACTION_ACC_STATE = "com.intent.action.ACTION_ACC_STATE";

    //signaling
    public static final String ACTION_SIGNALING_MESSAGE = "action_signaling_message";
    public static final String ACTION_SIGNALING_CONNECT_SUCCESS = "action_signaling_connect_success";
    public static final String ACTION_SIGNALING_REGISTER_SUCCESS = "action_signaling_register_success";
    public static final String ACTION_SIGNALING_SEND_MESSAGE = "action_signaling_send_message";
    public static final String ACTION_SIGNALING_ACK_RESULT = "action_signaling_ack_result";
    public static final String ACTION_HEART_BEAT = "action_heart_beat";

    //take video and pic
    public static final String ACTION_MOVE_TAKE_VIDEO = "com.ime.service.action.ACTION_NOTIFY_COLLISION_FILE_PATH";
    public static final String ACTION_MOVE_TAKE_PIC = "com.ime.service.action.ACTION_NOTIFY_COLLISION_PICTURE_PATH";

    //obd send message
    public static final String ACTION_OBD_SEND_MESSAGE = "COM.YM.ECPARK.BROADCAST.OBDSEND";
    //实时取数据
    public static final String ACTION_GET_TAKE_PICTURE_DATA = "com.intent.action.ACTION_GET_PICTURE_DATA";
    //alarm take video
    public static final String ACTION_TAKE_ALARM_VIDEO =
            "takealarmvideo";
    //alarm take pic
    public static final String ACTION_TAKE_ALARM_PIC =
            "takealarmpic";

    /**
     * This value is the Android platform's hotspot state broadcast, so it reports system events
     * rather than app ones.
     */
    public static final  String ACTION_WIFI_AP_STATE_CHANGE =
            "android.net.wifi.WIFI_AP_STATE_CHANGED";
}
