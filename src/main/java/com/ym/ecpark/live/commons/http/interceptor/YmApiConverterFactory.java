/*
 * Retrofit converter factory that handles only return types that are BaseResponse subclasses given
 * as a plain Class; for every other type it returns null, leaving the type to later factories. Its
 * converter parses the body text as JSON and builds the declared subclass through its no-arg
 * constructor. It then fills the success flag, message and raw result text from the code, message
 * and result fields, with a null or missing result becoming an empty string.
 */
package com.ym.ecpark.live.commons.http.interceptor;

import com.ym.ecpark.live.commons.http.httprespone.BaseResponse;
import com.ym.ecpark.live.commons.http.params.InterfaceParameters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把已解密的 {"code":…, "message":…, "result":…} 转成接口声明的 BaseResponse 子类
 */
public class YmApiConverterFactory extends Converter.Factory {

    public static YmApiConverterFactory create() {
        return new YmApiConverterFactory();
    }

    private YmApiConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A parameterized type is not a Class, so a generic response type is not handled here.
        if (!(type instanceof Class) || !BaseResponse.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        final Class<?> responseClass = (Class<?>) type;
        return new Converter<ResponseBody, BaseResponse>() {
            @Override
            public BaseResponse convert(ResponseBody value) throws java.io.IOException {
                try {
                    JSONObject json = new JSONObject(value.string());
                    BaseResponse response = (BaseResponse) responseClass.newInstance();
                    // optString turns a numeric code into text, so 200 and "200" compare the same
                    // against the success constant.
                    response.setResponseCode(InterfaceParameters.RESPONSE_CODE_SUCCESS.equals(json.optString(InterfaceParameters.CODE)));
                    // optString returns an empty string for a missing message.
                    response.setResponseMessage(json.optString(InterfaceParameters.MESSAGE));
                    // 对象或数组类型的 result 以 JSON 文本交给子类解析
                    response.setResponseResult(json.isNull(InterfaceParameters.RESULT) ? "" : json.get(InterfaceParameters.RESULT).toString());
                    return response;
                } catch (java.io.IOException e) {
                    throw e;
                } catch (Exception e) {
                    // Other failures, such as malformed JSON or no accessible no-arg constructor,
                    // are wrapped in an IOException.
                    throw new java.io.IOException("convert response error", e);
                } finally {
                    // The body is closed on every path, whether conversion succeeds or fails.
                    value.close();
                }
            }
        };
    }
}
