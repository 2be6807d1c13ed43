/*
 * String keys for passing request parameters, serial web data, signaling parameters, a signaling
 * send-message ID and a signaling ack request code.
 */
package com.ym.ecpark.live.commons;

public class KeyDefine {
    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_SERIAL_WEB_DATA = "key_serial_web_data";
    public static final String KEY_SIGNALING_PARAMS = "key_signaling_params";
    public static final String KEY_SIGNALING_SEND_MESSAGE_ID = "key_signaling_send_message_id";
    public static final String KEY_SIGNALING_ACK_REQUREST_CODE = "key_signaling_ack_request_code";
}
