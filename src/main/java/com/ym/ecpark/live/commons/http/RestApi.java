/*
 * Lazy singleton that builds and caches three OkHttp clients sharing 30-second timeouts and one
 * BASIC logging network interceptor. getOkHttpClient adds HttpInterceptor, getUploadClient adds
 * TokenInterceptor and client() adds no application interceptor; create wraps getOkHttpClient in a
 * Retrofit service using YmApiConverterFactory. recycle drops all three clients so the next getter
 * call rebuilds them with a new logger.
 */
package com.ym.ecpark.live.commons.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.http.interceptor.HttpInterceptor;
import com.ym.ecpark.live.commons.http.interceptor.OkHttpLogger;
import com.ym.ecpark.live.commons.http.interceptor.TokenInterceptor;
import com.ym.ecpark.live.commons.http.interceptor.YmApiConverterFactory;
import com.ym.ecpark.live.commons.util.StringUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestApi {

    public static final String REQUEST_TYPE_JSON = "application/json;charset=UTF-8";//查询接口请求类型

    private static RestApi mInstance;
    private static final int CONNECT_TIMEOUT_SECOND = 30;//连接超时
    private static final int READ_TIMEOUT_SECOND = 30;//读取超时
    private OkHttpClient mClient;
    private OkHttpClient mSimpleClient;
    private OkHttpClient mUploadClient;
    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread whatever
     * thread first created RestApi.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public static String sUserAgent;
    /**
     * One instance is shared by every client built from this object until recycle replaces it.
     */
    private HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor(new OkHttpLogger());
    public static MediaType sMediaType;

    static {
        try {
            // Each device value goes through StringUtil.getValueEncoded before being joined into
            // the form "... (Linux; Android <version>; <model> Build/<id>)".
            sUserAgent = "iAuto360/ZMX/1.4.3 (Linux; Android "
                    + StringUtil.getValueEncoded(DeviceInfoUtils.getAndroidVersion()) + "; "
                    + StringUtil.getValueEncoded(Build.MODEL) + " Build/" + StringUtil.getValueEncoded(Build.ID) + ")";
            sMediaType = MediaType.parse("text/plain;charset=UTF-8");
        } catch (Exception e) {
            // On any failure the agent becomes empty, and sMediaType stays null if the failure
            // came before it was parsed.
            sUserAgent = "";
        }
    }

    private RestApi() {
        // BASIC level logs only the request and response lines: no headers (tokens) and no bodies.
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    public static RestApi getInstance() {
        if (mInstance == null) {
            synchronized (RestApi.class) {
                if (mInstance == null) {
                    mInstance = new RestApi();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            // Built on first use and reused until recycle; the write timeout reuses the connect
            // constant, so connect, write and read limits are all 30 seconds.
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .writeTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .addInterceptor(new HttpInterceptor())
                    .addNetworkInterceptor(loggerInterceptor)
                    .build();
        }
        return mClient;
    }

    public OkHttpClient client() {
        if (mSimpleClient == null) {
            mSimpleClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .writeTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .addNetworkInterceptor(loggerInterceptor)
                    .build();
        }
        return mSimpleClient;
    }

    public OkHttpClient getUploadClient() {
        if (mUploadClient == null) {
            mUploadClient  = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .writeTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .addNetworkInterceptor(loggerInterceptor)
                    .build();
        }
        return mUploadClient;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void recycle() {
        // Clients already handed out keep running with the old logger; only later getter calls see
        // the rebuilt ones.
        mClient = null;
        mSimpleClient = null;
        mUploadClient = null;
        loggerInterceptor = new HttpLoggingInterceptor(new OkHttpLogger());
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    public <T> T create(Class<T> service) {
        // A new Retrofit is built on every call, but all services share the cached client and so
        // its connection pool and interceptors.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://test-api.example/")
                .addConverterFactory(YmApiConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        return retrofit.create(service);
    }

}
