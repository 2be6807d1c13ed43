/*
 * Result of one upload request: a code, optional JSON data and a message. isSuccess compares only
 * with 200. LogUpLoadManager handles 1002 (pause), 413 (part exists) and 503 (expired) on their
 * own and treats every other code as a failed try.
 */
package com.ym.ecpark.live.module.uploader.request;

import org.json.JSONObject;

@SuppressWarnings("All")
public class UpLoadResponeInfo {
    // 网络访问失败code
    public static final int CODE_NETWORK_ERROR = 1001;
    // 暂停上传code
    public static final int CODE_PAUSE = 1002;
    // 成功
    public static final int CODE_SUCCESS = 200;
    // 文件或分片已存在
    public static final int CODE_IS_EXIST = 413;
    // 文件hash错误
    public static final int CODE_TOTAL_HASH_ERROR = 412;
    // 分片hash错误
    public static final int CODE_PART_HASH_ERROR = 411;
    // 过期
    public static final int CODE_EXPIRED = 503;
    // 参数错误
    public static final int CODE_PARAMS_ERROR = 501;


    public int code;
    public JSONObject data;
    public String message;

    public UpLoadResponeInfo(int code, JSONObject data, String message) {

        this.code = code;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess(){
        return code == CODE_SUCCESS;
    }

    public static UpLoadResponeInfo create(int code, JSONObject data, String message) {
        return new UpLoadResponeInfo(code, data, message);
    }
}
