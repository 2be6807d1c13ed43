/*
 * Receives Socket.IO signaling events and routes JSON messages by their integer "dataType" to a
 * handler from a SparseArray. The constructor registers handlers for normal and init messages.
 * Init messages are handed over whole, and every other type must carry a nested "data" object.
 * Handlers report to the SignalingEvent passed at construction.
 */
package com.ym.ecpark.live.module.webrtc.webrtcclient;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ym.ecpark.common.log.manager.LogHelper;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class MessageDispatcher implements Emitter.Listener {

    /**
     * Keyed by MessageType.getType values; a dataType with no entry is logged and dropped.
     */
    private SparseArray<MessageHandler> mMessageHandlers = new SparseArray<>();
    private SignalingEvent mEvents;

    /**
     * The numbers must match the "dataType" values the signaling server sends.
     */
    public enum MessageType {
        NORMAL_MESSAGE(1),
        RTC_OFFER(2),
        RTC_ANSWER(3),
        RTC_CANDIDATE(4),
        RTC_INIT(5),
        RTC_REMOVE_CANDIDATE(6);
        private int type;

        MessageType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public MessageDispatcher(SignalingEvent events) {
        this.mEvents = events;
        mMessageHandlers.put(MessageType.NORMAL_MESSAGE.getType(), new NormalMessageHandler());
        mMessageHandlers.put(MessageType.RTC_INIT.getType(), new InitHandler());
        //还需要添加offer/answer/candidate的handler
    }

    /**
     * Only args[0] is examined. An Exception is logged, a JSONObject is dispatched, a String is
     * logged, and anything else is reported as an error type. Exceptions thrown by handlers are
     * caught here, so they never reach the emitter.
     */
    @Override
    public void call(Object... args) {
        if (args == null || args.length <= 0) return;
        if (args[0] instanceof Exception){
            LogHelper.getInstance().d("rtcTag",((Exception) args[0]).getMessage());
            ((Exception) args[0]).printStackTrace();
            return;
        }
        try {
            if (args[0] instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) args[0];
                LogHelper.getInstance().d("rtcTag", "Origin Message String : " + jsonObject.toString());
                int messageType = jsonObject.optInt("dataType", -1);
                // A missing dataType defaults to -1 and stops here, before the lookup.
                if (messageType < 0) {
                    LogHelper.getInstance().d("rtcTag", "no message handler to handler this message!type is " + messageType);
                    return;
                }

                //调度消息，根据消息类型来找到具体的处理类，不同的处理类，处理不同类型的消息
                MessageHandler handler = mMessageHandlers.get(messageType);
                if (handler != null) {
                    // dataType is known to be present at this point, so the default of 1 never
                    // applies. {"dataType":5,"from":"a"} reaches InitHandler whole, while
                    // {"dataType":1,"data":{...}} passes only the inner object.
                    if (jsonObject.optInt("dataType", 1) == MessageType.RTC_INIT.getType()) {
                        //初始化消息无{data:{}}嵌套，直接将整个json
                        handler.handlerMessage(mEvents, jsonObject);
                    } else {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            LogHelper.getInstance().d("rtcTag", "empty data ,dataType is " + jsonObject.optInt("dataType", 1));
                            return;
                        }
                        handler.handlerMessage(mEvents, data);
                    }
                } else {
                    LogHelper.getInstance().d("rtcTag", "no message handler to handler this message!");
                }
            }else if (args[0] instanceof String) {
                String data = (String) args[0];
                LogHelper.getInstance().d("rtcTag", "message:" + data);
            } else {
                LogHelper.getInstance().d("rtcTag", "error message type!!");
            }
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "handler message error!!"+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 消息处理类，不同的消息类型有不同的处理类，继承自这个handler
     */
    private interface MessageHandler {
        void handlerMessage(SignalingEvent events, JSONObject jsonObject);
    }

    /**
     * 普通消息处理类
     */
    private class NormalMessageHandler implements MessageHandler {

        /**
         * Only logs the payload; nothing is forwarded to the events.
         */
        @Override
        public void handlerMessage(SignalingEvent events, JSONObject jsonObject) {
            LogHelper.getInstance().d("rtcTag", "NormalMessageHandler:" + jsonObject.toString());
        }
    }

    /**
     * 发送初始化协议消息处理类
     */
    private class InitHandler implements MessageHandler {

        /**
         * Uses the outer mEvents, which is the same object call passes in as events. A missing or
         * empty "from" drops the message. The remote id is set before the init callback, so the
         * listener already knows the peer when it runs.
         */
        @Override
        public void handlerMessage(SignalingEvent events, JSONObject jsonObject) {
            String remoteId = jsonObject.optString("from", "");
            if (TextUtils.isEmpty(remoteId)) {
                LogHelper.getInstance().d("rtcTag", "init message handler,but from is null or empty");
                return;
            }
            mEvents.setRemoteId(remoteId);
            mEvents.onReveiverInitMessage(jsonObject);
        }
    }
}
