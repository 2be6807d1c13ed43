/*
 * Obtains an auth token through three POSTs to the configured auth base URL. The first goes to
 * cipher/consult with the device id and code CP1, the second to cipher/encipher with a generated
 * data string, and the third to authentication/authenticate with the data the server returned.
 * getToken sends the first call asynchronously and runs the other two inside its callback, while
 * getTokenSync runs all three on the calling thread and returns a ResultCode. The device id lives
 * in the shared cid field, and the later steps refetch it if it is empty. A non-empty token is
 * saved to shared preferences along with the login time.
 */
package com.ym.ecpark.live.commons.http.request;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.http.RestApi;
import com.ym.ecpark.live.commons.http.callback.ResultCode;
import com.ym.ecpark.live.module.config.ConfigKeyDefine;
import com.ym.ecpark.live.module.config.ConfigManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthRequest {
    private static final String TAG = "AuthRequest";
    /**
     * Device id from DeviceInfoUtils.getIMEI, set by each token call and reused by the encipher
     * and authenticate steps.
     */
    private String cid;
    private static final String CP1 = "cp001";
    private static final String CP2 = "cp002";

    /**
     * Read once when the object is built, so later config updates never change it for this
     * instance. Paths such as cipher/consult are appended with no separator, so the value needs
     * its trailing slash.
     */
    private final String BASE_AUTH_URL;
    private static final String DEBUG_URL = "http://dev-auth.example/";

    public AuthRequest() {
        BASE_AUTH_URL = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_AUTH_URL, "");
        LogHelper.getInstance().d("uploadTag","==鉴权请求：" + "baseAuthUrl:" + BASE_AUTH_URL);
    }

    /**
     * Returns without doing anything when no device id is available; otherwise the outcome is only
     * logged or stored, never returned.
     */
    public void getToken() {
        cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        if (TextUtils.isEmpty(cid)) {
            return;
        }

        OkHttpClient client = RestApi.getInstance().client();

        RequestBody requestBody = new FormBody.Builder()
                .add("cid", cid)
                .add("codes", CP1)
                .build();
        Request request = new Request.Builder()
                .url(BASE_AUTH_URL + "cipher/consult")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // Runs on OkHttp's dispatcher thread, so the two synchronous calls made in onResponse
        // block that thread rather than the caller.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.getInstance().d(TAG, " ===onFailure e: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The consult reply's content is never read; a non-null body is the only condition
                // for going on to encipher and authenticate.
                if (response.body() == null) {
                    return;
                }
                response.close();

                // Any failure in encipher or authenticate, including JSON parsing, is caught and
                // printed, and no token is stored.
                try {
                    String data = getEncipherSync();
                    auth(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Blocking variant for callers off the main thread. Returns CODE_ERR when there is no device
     * id, when the consult reply has no body, or on any exception; otherwise it returns auth's
     * result.
     */
    public int getTokenSync() {
        cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        if (TextUtils.isEmpty(cid)) {
            return ResultCode.CODE_ERR;
        }

        OkHttpClient client = RestApi.getInstance().client();

        RequestBody requestBody = new FormBody.Builder()
                .add("cid", cid)
                .add("codes", CP1)
                .build();
        Request request = new Request.Builder()
                .url(BASE_AUTH_URL + "cipher/consult")
                .post(requestBody)
                .build();

        try {
            Response response = client.newCall(request).execute();

            if (response.body() == null) {
                return ResultCode.CODE_ERR;
            }
            response.close();

            String data = getEncipherSync();
            return auth(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ResultCode.CODE_ERR;
    }


    // 请求服务端加密数据
    private String getEncipherSync() throws Exception {
        // Sends the plain data string to cipher/encipher and returns the reply's "data" field, or
        // "" when that field is absent, as optString does.
        if (TextUtils.isEmpty(cid)) {
            cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        }
        // Device id, current epoch millis and a random UUID joined by colons, as
        // "cid:millis:uuid", so each request carries a different string.
        String data = cid + ":" + System.currentTimeMillis() + ":" + UUID.randomUUID().toString();

        OkHttpClient client = RestApi.getInstance().client();

        RequestBody requestBody = new FormBody.Builder()
                .add("cid", cid)
                .add("data", data)
                .build();
        Request request = new Request.Builder()
                .url(BASE_AUTH_URL + "cipher/encipher")
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();

        // Throws if the reply is not a JSON object; both callers catch it.
        String responseStr = response.body().string();
        JSONObject jsonObject = new JSONObject(responseStr);
        return jsonObject.optString("data");
    }


    /**
     * Posts the enciphered data with the device id and treats the reply's "data" field as the
     * token: CODE_200 when it is non-empty, CODE_ERR otherwise.
     */
    private int auth(String data) throws Exception {
        if (TextUtils.isEmpty(cid)) {
            cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        }

        OkHttpClient client = RestApi.getInstance().client();

        RequestBody requestBody = new FormBody.Builder()
                .add("cid", cid)
                .add("data", data)
                .build();
        Request request = new Request.Builder()
                .url(BASE_AUTH_URL + "authentication/authenticate")
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();

        if (response.body() == null) {
            return ResultCode.CODE_ERR;
        }

        String result = response.body().string();
        JSONObject jsonObject = new JSONObject(result);
        String token = jsonObject.optString("data");
        if (!TextUtils.isEmpty(token)) {
            // Both values are written only for a non-empty token, so a failed attempt leaves any
            // earlier token and login time in place.
            SharePreferenceUtil.getInstance().putLong("last_login_time", System.currentTimeMillis());
            SharePreferenceUtil.getInstance().putString("request_token", token);
        }

        return !TextUtils.isEmpty(token) ? ResultCode.CODE_200 : ResultCode.CODE_ERR;
    }


}
