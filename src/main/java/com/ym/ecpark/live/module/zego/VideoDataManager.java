/*
 * Process-wide singleton around the YUVManger video SDK. init binds the service with one callback,
 * which drives all later events. Failed binds are retried every 3 seconds on the UI thread, and a
 * live-stop status goes to the stop listener. Non-empty frames with any other status go to the
 * data listener. The start, stop and camera calls are synchronized on the singleton and return the
 * SDK's result.
 */
package com.ym.ecpark.live.module.zego;

import android.content.Context;

import com.jaltato.yuv.Interfaces.IYUVCallback;
import com.jaltato.yuv.YUVManger;
import com.jaltato.yuv.tools.YUVUtils;
import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.ThreadManager;

public class VideoDataManager {
    /**
     * Holder idiom: the instance is created on first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class Holder {
        private static final VideoDataManager instance = new VideoDataManager();
    }

    private VideoDataManager() {
    }

    public static VideoDataManager getInstance() {
        return Holder.instance;
    }

    /**
     * Set only by the callback: false on a bind failure, true on a bind success.
     */
    private boolean isInitSucceed = false;


    /**
     * Each listener slot holds one receiver; a new setter call replaces the previous one, and null
     * stops delivery.
     */
    private OnDataCallBack mOnDataCallBack;
    private OnLiveStopCallBack mOnLiveStopCallBack;

    private IYUVCallback mIYUVCallback = new IYUVCallback() {
        @Override
        public void YUVData(int format, int cameraId, int width, int height, byte[] bytes, int status) {
            // Status codes are checked before the bytes, so a frame carrying a bind or live-stop
            // status is never forwarded. A failed bind schedules a rebind with the application
            // context, and it keeps retrying every 3 seconds for as long as binds keep failing.
            if (status == YUVUtils.YUVCode.YUVCode_init_Faile) {
                isInitSucceed = false;
                LogHelper.getInstance().d("rtcTag", "合步视频sdk绑定服务失败，需要重新绑定");
                // 绑定失败后延时重新绑定
                ThreadManager.postDelayed(ThreadManager.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        YUVManger.getYUVManager().init(GlobalApplication.getInstance(), mIYUVCallback);
                    }
                }, 3000L);

            } else if (status == YUVUtils.YUVCode.YUVCode_init_Success) {
                LogHelper.getInstance().d("rtcTag", "合步视频sdk绑定服务成功");
                isInitSucceed = true;

            } else if (status == YUVUtils.YUVCode.YUVCode_live_stop) {
                if (mOnLiveStopCallBack != null){
                    mOnLiveStopCallBack.onLiveStop();
                }


            } else if (bytes != null && bytes.length > 0) {
                if (mOnDataCallBack != null){
                    mOnDataCallBack.onDataCallBack(format,cameraId,width,height,bytes);
                }
            } else {
                LogHelper.getInstance().d("rtcTag", "合步视频sdk返回的视频数据为空！！format:" + format + "  cameraId:" + cameraId + "  width:" + width + "  height:" + height + " status：" + status);
            }
        }
    };


    /**
     * A null context does nothing. Type and size are set right after the bind is started, not
     * after the callback confirms success.
     */
    public void init(Context context) {
        if (context == null) return;
        YUVManger.getYUVManager().init(context, mIYUVCallback);
        //YMP0:原始数据，YMP1:RGB数据，YMP2:BGR数据
        YUVManger.getYUVManager().setYUVType(1);
        //返回1:VGA,640*480，30帧
        YUVManger.getYUVManager().setYUVSize(YUVUtils.YUVSize.YUVSize_640_480);
        LogHelper.getInstance().d("rtcTag", "合步视频sdk开始初始化");
    }


    public synchronized void uninit() {
        YUVManger.getYUVManager().uninit();
    }


    public void setOnDataCallBack(OnDataCallBack onDataCallBack) {
        mOnDataCallBack = onDataCallBack;
    }

    public void setOnLiveStopCallBack(OnLiveStopCallBack onLiveStopCallBack) {
        mOnLiveStopCallBack = onLiveStopCallBack;
    }

    /**
     * Returns the SDK's own result, and the synchronized calls cannot interleave with each other.
     */
    public synchronized boolean startYUV() {
        return YUVManger.getYUVManager().startYUV();
    }

    public synchronized boolean stopyYUV() {
        return YUVManger.getYUVManager().stopyYUV();
    }

    public synchronized boolean setCameraID(int id) {
        return YUVManger.getYUVManager().setCameraID(id);
    }



    /**
     * Called for each non-empty frame on whatever thread the SDK callback uses.
     */
    public interface OnDataCallBack {
        public void onDataCallBack(int format, int cameraId, int frameWidth, int frameHeight, byte[] frameBytes);
    }


    public interface OnLiveStopCallBack {
        public void onLiveStop();
    }

}
