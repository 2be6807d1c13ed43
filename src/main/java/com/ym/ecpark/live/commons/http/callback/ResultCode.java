/*
 * Integer codes for a local error, an expired token, missing encryption and success.
 */
package com.ym.ecpark.live.commons.http.callback;

public interface ResultCode {
    int CODE_ERR = -100; // 本地错误码
    int CODE_TOKEN_EXPIRED = 400; //token过期，刷新token，重新发送请求
    int CODE_ENCIPHER_ERR = 401; //未加密， 需重新拉取秘钥，进行加密再重新发送请求
    int CODE_200 = 200;
}
