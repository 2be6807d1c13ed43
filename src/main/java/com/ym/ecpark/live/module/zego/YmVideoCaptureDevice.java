/*
 * External capture device for the Zego engine, fed by frames from VideoDataManager.
 * allocateAndStart stores the engine client, registers this device's frame callback with the
 * singleton and selects camera 0. Each frame is timestamped and passed to the client with a fixed
 * 640x480 format. startCapture and stopCapture turn the SDK's YUV stream on and off. The preview,
 * view, rotation, torch, snapshot, rate, resolution and power-line overrides return 0 and change
 * nothing.
 */
package com.ym.ecpark.live.module.zego;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

import java.util.concurrent.TimeUnit;

public class YmVideoCaptureDevice extends ZegoVideoCaptureDevice {
    private Client mClient;
    private int mWidth = 640;
    private int mHeight = 480;
    /**
     * Makes stopCapture a no-op until startCapture clears it again.
     */
    private volatile boolean isStop = false;
    /**
     * lastTime and mDataSize log throughput roughly every 5 seconds. When the window expires, the
     * total is logged and reset to 0, and the frame that triggered the log is not counted.
     */
    private long lastTime = 0;
    private volatile boolean mIsBackCamera = false;
    private long mDataSize = 0;
    /**
     * Computed once from the initial 640x480, giving 4:2:0 sizing of 1.5 bytes per pixel. Later
     * changes to mWidth or mHeight would not update it.
     */
    private int FRAME_SIZE = mWidth * mHeight * 3 / 2;

    private VideoDataManager.OnDataCallBack mOnDataCallBack = new VideoDataManager.OnDataCallBack() {
        @Override
        public void onDataCallBack(int format, int cameraId, int frameWidth, int frameHeight, byte[] frameBytes) {
            if (System.currentTimeMillis() - lastTime > 5000) {
                LogHelper.getInstance().d("rtcTag", "onDataBack:" + mDataSize);
                lastTime = System.currentTimeMillis();
                mDataSize = 0;
            } else {
                mDataSize += frameBytes.length;
            }
            // Uses the monotonic elapsed-realtime clock converted to nanoseconds, so wall-clock
            // changes do not disturb frame timing.
            long captureTime = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            VideoCaptureFormat captureFormat = new VideoCaptureFormat();
            // Width, height and strides are fixed at 640x480 whatever frameWidth and frameHeight
            // report.
            captureFormat.width = mWidth;
            captureFormat.height = mHeight;
            captureFormat.strides[0] = mWidth;
            captureFormat.strides[1] = mWidth;
            captureFormat.rotation = 0;
            captureFormat.pixel_format = 3;
            // mClient is nulled by stopAndDeAllocate, so frames arriving after deallocation are
            // dropped here.
            if (mClient != null) {
                // Always passes FRAME_SIZE, not frameBytes.length, so every buffer must hold at
                // least 460800 bytes.
                mClient.onByteBufferFrameCaptured(frameBytes, FRAME_SIZE, captureFormat, captureTime, 1000000000);
            }

        }

    };


    @Override
    protected void allocateAndStart(Client client) {
        // Camera 0 is reselected on every allocation, which keeps mIsBackCamera false in step with
        // the SDK.
        mClient = client;
        VideoDataManager.getInstance().setOnDataCallBack(mOnDataCallBack);
        VideoDataManager.getInstance().setCameraID(0);
        mIsBackCamera = false;
    }

    @Override
    protected void stopAndDeAllocate() {
        // The order matters: the client is destroyed and cleared first, then the callback is
        // detached.
        mClient.destroy();
        mClient = null;
        // The singleton no longer hands frames to this device.
        VideoDataManager.getInstance().setOnDataCallBack(null);
    }

    @Override
    protected int supportBufferType() {
        return 1;
    }

    @Override
    protected int startCapture() {
        // SDK errors and a false result are only logged, and 0 is returned either way. isStop is
        // cleared even when starting failed.
        try {
            LogHelper.getInstance().d("rtcTag", "startCapture-------" + "  is MainThread " + (Looper.getMainLooper() == Looper.myLooper()));
            boolean ret = VideoDataManager.getInstance().startYUV();
            LogHelper.getInstance().d("rtcTag", "startCapture result  "  + ret);
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "startCapture error : " + e.getMessage());
        }
        isStop = false;
        return 0;
    }

    @Override
    protected int stopCapture() {
        // Repeated stop calls return early and do not call the SDK again.
        if (isStop) return 0;
        try {
            VideoDataManager.getInstance().stopyYUV();
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "ImePreviewDataManager.stopPreview() error:" + e.getMessage());
        }
        isStop = true;
        LogHelper.getInstance().d("rtcTag", "停止了---------------------------------------------------------------:");
        return 0;
    }

    /**
     * Preview and view are not handled by this device; returning 0 reports success to the engine.
     */
    @Override
    protected int startPreview() {
        return 0;
    }

    @Override
    protected int stopPreview() {
        return 0;
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewMode(int mode) {
        return 0;
    }

    /**
     * Toggles between camera ids 0 and 1. The SDK's result is ignored, so the flag flips even if
     * the switch is refused.
     */
    public void switchCam() {
        mIsBackCamera = !mIsBackCamera;
        VideoDataManager.getInstance().setCameraID(mIsBackCamera ? 1 : 0);
    }

    /**
     * Stopping first sets isStop, and the following startCapture clears it, so the device ends in
     * the started state.
     */
    private void restartCam() {
        stopCapture();
        startCapture();
    }

    @Override
    protected int setViewRotation(int rotation) {
        return 0;
    }

    @Override
    protected int setCaptureRotation(int rotation) {
        return 0;
    }

    @Override
    protected int setFrontCam(int isFront) {
        return 0;
    }

    @Override
    protected int enableTorch(boolean enable) {
        return 0;
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    @Override
    protected int setFrameRate(int fps) {
        return 0;
    }

    /**
     * The engine's requested size is ignored; frames are still described as mWidth by mHeight.
     */
    @Override
    protected int setResolution(int width, int height) {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int freq) {
        return 0;
    }
}
