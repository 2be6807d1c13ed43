/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see the README.
 */
package com.zego.zegoavkit2;

import android.view.View;

public abstract class ZegoVideoCaptureDevice {

    /** Where the capture device hands its frames to the SDK. */
    public interface Client {
        void destroy();

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long referenceTime, int referenceTimeScale);
    }

    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int[] strides = new int[4];
        public int rotation;
        public int pixel_format;
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int supportBufferType();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int setView(View view);

    protected abstract int setViewMode(int mode);

    protected abstract int setViewRotation(int rotation);

    protected abstract int setCaptureRotation(int rotation);

    protected abstract int setFrontCam(int isFront);

    protected abstract int enableTorch(boolean enable);

    protected abstract int takeSnapshot();

    protected abstract int setFrameRate(int fps);

    protected abstract int setResolution(int width, int height);

    protected abstract int setPowerlineFreq(int freq);
}
