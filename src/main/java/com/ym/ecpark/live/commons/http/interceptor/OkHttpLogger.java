/*
 * Logger for OkHttp's logging interceptor: prints each message under the tag OkHttp in debug
 * builds and drops it otherwise.
 */
package com.ym.ecpark.live.commons.http.interceptor;

import android.util.Log;

import com.ym.ecpark.live.BuildConfig;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "OkHttp";

    @Override
    public void log(String message) {
        if (BuildConfig.DEBUG) Log.d(TAG, message);
    }
}
