/*
 * Callback pair for requests: a BaseResponse on success, error text on failure.
 */
package com.ym.ecpark.live.commons.http.callback;

import com.ym.ecpark.live.commons.http.httprespone.BaseResponse;

public interface JsonCallback {
    //网络请求成功的回调
    void onSuccess(BaseResponse response);
    //网络请求失败的回调
    void onFailure(String error);
}
