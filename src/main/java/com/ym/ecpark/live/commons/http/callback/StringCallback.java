/*
 * Callback pair: the raw result string on success, error text otherwise.
 */
package com.ym.ecpark.live.commons.http.callback;

public interface StringCallback {
    //网络请求成功的回调
    void onSuccess(String result);
    //网络请求失败的回调
    void onFailure(String error);
}
