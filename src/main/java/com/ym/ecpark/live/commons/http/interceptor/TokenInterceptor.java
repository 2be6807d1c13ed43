/*
 * Retries a request once after an expired-token reply: it peeks the body for code 400, refreshes
 * the token synchronously, and resends the request with an Authorization header built from the
 * stored token. Any other reply, or a failed refresh, is returned unchanged.
 */
package com.ym.ecpark.live.commons.http.interceptor;

import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.http.callback.ResultCode;
import com.ym.ecpark.live.commons.http.request.AuthRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // peekBody copies up to 1 MiB without consuming the body; a longer body is cut off, fails
        // JSON parsing and so counts as not expired.
        ResponseBody responseBody = response.peekBody(1024*1024);
        String responseStr = responseBody.string();
        if (isTokenExpired(responseStr)) {
            //同步请求方式，获取最新的Token
            int code = refreshToken();
            // A refresh result other than 200 hands back the original expired response.
            if (code != ResultCode.CODE_200) {
                //直接返回结果
                return response;
            }
            // The expired response is not handed on: it is closed so its connection is released.
            response.close();
            //使用新的Token，创建新的请求
            Request newRequest = buildNewRequest(request);
            //重新请求
            return chain.proceed(newRequest);
        }
        return response;
    }

    /**
     * 使用新的Token，创建新的请求
     */
    private Request buildNewRequest(Request request) {
        // The token is read from request_token after the refresh.
        return request.newBuilder()
                .addHeader("Authorization", "ZMX "+
                    SharePreferenceUtil.getInstance().getString("request_token"))
                .build();
    }

    /**
     * 根据Response，判断Token是否失效
     */
    private boolean isTokenExpired(String responseStr) {
        try {
            JSONObject object = new JSONObject(responseStr);
            String code = object.optString("code");
            // optString turns a numeric 400 into "400", so string and number codes both match; a
            // non-JSON body falls into the catch and gives false.
            return String.valueOf(ResultCode.CODE_TOKEN_EXPIRED).equals(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 同步请求方式，获取最新的Token
     */
    private int refreshToken() {
        return new AuthRequest().getTokenSync();
    }
}
