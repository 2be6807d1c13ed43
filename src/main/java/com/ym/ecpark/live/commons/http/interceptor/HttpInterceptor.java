/*
 * OkHttp interceptor that adds a User-Agent and common parameter headers, passes the parameters
 * form field through Tea.encryptByBase64Tea, and after the call replaces the response body with
 * the output of Tea.decryptByBase64Tea. A single builder is shared throughout: the headers and the
 * rebuilt body go onto it before the request proceeds. Request and response details are gathered
 * into one string, which is written to the log and to local storage once the response is handled.
 */
package com.ym.ecpark.live.commons.http.interceptor;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.http.RestApi;
import com.ym.ecpark.live.commons.http.params.CommonParamsHelper;
import com.ym.ecpark.live.commons.http.util.Tea;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request()
                .newBuilder();
        // This built request serves only for logging, so its headers lack hp and lp; those are
        // added to the same builder afterwards and are logged separately below.
        Request request = builder
                .addHeader("User-Agent", RestApi.sUserAgent)
                .build();
        StringBuilder logBuilder = new StringBuilder();
        if (request.url() != null) {
            logBuilder.append("http log --> \nrequest: url = " + request.url());
            logBuilder.append("\n");
        }
        Headers preHeaders = request.headers();
        if (preHeaders != null) {
            logBuilder.append("header = " + preHeaders);
        }

        JSONObject highParamsJson = CommonParamsHelper.getInstance().getHighParams();
        JSONObject lowParamsJson = null;
        if (highParamsJson != null) {
            builder.addHeader("hp", highParamsJson.toString());
        }
        // lp is sent only for URLs containing /config/init; for other URLs lowParamsJson stays
        // null and is not logged.
        if (request.url().toString().contains("/config/init")) {
            lowParamsJson = CommonParamsHelper.getInstance().getLowParams();
            if (lowParamsJson != null) {
                builder.addHeader("lp", lowParamsJson.toString());
            }
        }
        // Only form bodies are rebuilt; other bodies and requests without a body pass through
        // unchanged.
        if (request.body() != null && request.body() instanceof FormBody) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            FormBody formBody = (FormBody) request.body();
            int size = formBody.size();
            for (int i = 0; i < size; i++) {
                String name = formBody.name(i);
                String value = formBody.value(i);
                if ("parameters".equals(name)) {
                    // An empty parameters field is dropped from the rebuilt form rather than sent
                    // empty, and the logged value is the one before the transform.
                    if (!TextUtils.isEmpty(value)) {
                        logBuilder.append("parameters");
                        logBuilder.append(" = ");
                        logBuilder.append(value);
                        logBuilder.append("\n");
                        String paramTea  = Tea.encryptByBase64Tea(value);
                        formBuilder.add("parameters", paramTea);
                    }
                } else if ("v".equals(name)) {
                    logBuilder.append("v");
                    logBuilder.append(" = ");
                    logBuilder.append(value);
                    logBuilder.append("\n");
                    formBuilder.addEncoded(name, value);
                } else {
                    // The remaining fields, like v, are copied with addEncoded in their original
                    // order.
                    formBuilder.addEncoded(name, value);
                }
            }
            // Swaps in the rebuilt body while keeping the original method.
            builder.method(request.method(), formBuilder.build());
        }

        Response response = chain.proceed(builder.build());
        Response.Builder responseBuilder = response.newBuilder();
        // logResponse shares its body with response, so reading it below consumes that body, and a
        // new body is built on every path that follows.
        Response logResponse = responseBuilder.build();
        logBuilder.append("response: code = " + logResponse.code());
        logBuilder.append(" message = "+logResponse.message());
        logBuilder.append("\n");
        Headers headers = response.headers();
        if (headers != null) {
            logBuilder.append("header = "+headers);
            logBuilder.append("\n");
        }
        if (highParamsJson != null) {
            logBuilder.append("hp");
            logBuilder.append(" = ");
            logBuilder.append(highParamsJson.toString());
            logBuilder.append("\n");
        }
        if (lowParamsJson != null) {
            logBuilder.append("lp");
            logBuilder.append(" = ");
            logBuilder.append(lowParamsJson.toString());
            logBuilder.append("\n");
        }
        if (response.body() != null) {
            try {
                //读取响应体并解密
                String origin = logResponse.body().string();
                String reString;
                // An empty body is passed on as is, without the decrypt call.
                if (!TextUtils.isEmpty(origin)) {
                    reString = Tea.decryptByBase64Tea(origin);
                } else {
                    reString = origin;
                }
                logBuilder.append("reString = ");
                logBuilder.append(reString);
                MediaType mediaType = response.body().contentType();
                // Falls back to RestApi.sMediaType when the server sent no content type.
                if (mediaType == null) {
                    mediaType = RestApi.sMediaType;
                }

                ResponseBody newResponseBody = ResponseBody.create(mediaType, reString);
                responseBuilder.body(newResponseBody);
                response = responseBuilder.build();
            } catch (Exception e) {
                // 解密失败时构建一个错误格式的ResponseBody
                ResponseBody newResponseBody = ResponseBody.create(RestApi.sMediaType, createErrorResponseString());
                responseBuilder.body(newResponseBody);
                response = responseBuilder.build();
            }
        }
        String logContent = logBuilder.toString();
        LogHelper.getInstance().i("globalTag", logContent);
        LogHelper.getInstance().writeLocalLog("globalTag", logContent);
        return response;
    }

    /**
     * 构建返回数据的格式
     */
    private String createErrorResponseString() {
        // Builds {code: 10001, message, result: {}} with result as an empty object; put rejects
        // only null names or non-finite numbers, so with these fixed entries the catch has nothing
        // to handle.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 10001);
            jsonObject.put("message", "网络数据加载失败，请稍后尝试");
            JSONObject resultObject = new JSONObject();
            jsonObject.put("result", resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
