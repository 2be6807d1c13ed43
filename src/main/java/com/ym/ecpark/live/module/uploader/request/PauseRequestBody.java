/*
 * OkHttp request body that sends a fixed byte array as application/octet-stream. It refuses to
 * write while the shared pause flag is set, throwing an IOException subclass so the call fails
 * like a network error.
 */
package com.ym.ecpark.live.module.uploader.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class PauseRequestBody extends RequestBody{

    private byte[] data;
    private UploadPauseCallBack info;
    public static final String DEFAULT_MINE = "application/octet-stream";

    public PauseRequestBody(byte[] data, UploadPauseCallBack info){
        this.data = data;
        this.info = info;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(DEFAULT_MINE);
    }

    @Override
    public long contentLength() throws IOException {
        return data.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The flag is checked once, before writing; a pause set during the write does not stop it.
        if (info != null && info.isPause()){
            throw new UploadPauseException();
        }
        sink.write(data);
    }


    class UploadPauseException extends IOException{
    }
}
