/*
 * Stand-in for the Zego LiveRoom video SDK (not served by any registry): only the members this
 * project calls. A plain in-memory room so the controller code runs; see the README.
 */
package com.zego.zegoavkit2;

/**
 * Holds the external capture factory. Publishing a stream creates the device from it, hands the
 * device a client and starts capture; stopping undoes that in reverse.
 */
public class ZegoExternalVideoCapture {

    private static ZegoVideoCaptureFactory sFactory;
    private static ZegoVideoCaptureDevice sDevice;
    private static CaptureClient sClient;

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {
        sFactory = factory;
    }

    /** Called by the room when publishing starts. */
    public static synchronized void startCapture(String streamId) {
        if (sFactory == null || sDevice != null) {
            return;
        }
        sDevice = sFactory.create(streamId);
        sClient = new CaptureClient();
        sDevice.allocateAndStart(sClient);
        sDevice.startCapture();
    }

    /** Called by the room when publishing stops. */
    public static synchronized void stopCapture() {
        if (sDevice == null) {
            return;
        }
        sDevice.stopCapture();
        sDevice.stopAndDeAllocate();
        sFactory.destroy(sDevice);
        sDevice = null;
    }

    public static synchronized boolean isCapturing() {
        return sDevice != null;
    }

    /** Frames the capture device handed over while publishing. */
    public static synchronized long capturedFrames() {
        return sClient == null ? 0 : sClient.frames;
    }

    private static class CaptureClient implements ZegoVideoCaptureDevice.Client {
        private long frames;
        private boolean destroyed;

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int size, ZegoVideoCaptureDevice.VideoCaptureFormat format, long referenceTime, int referenceTimeScale) {
            synchronized (ZegoExternalVideoCapture.class) {
                if (!destroyed && data != null && data.length >= size) {
                    frames++;
                }
            }
        }
    }
}
