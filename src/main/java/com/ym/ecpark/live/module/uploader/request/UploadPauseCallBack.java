/*
 * Volatile pause flag, written by the connectivity receiver and read by the upload worker and
 * PauseRequestBody on other threads.
 */
package com.ym.ecpark.live.module.uploader.request;

@SuppressWarnings("All")
public class UploadPauseCallBack {
    private volatile boolean isPause = false;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }
}
