/*
 * Sends two authenticated, blocking HTTP calls used to upload a file in chunks: one registers the
 * file's metadata, including a content hash of the whole file, and one posts a single byte chunk
 * as multipart form data. Both use the shared upload client from RestApi and send the same
 * authorization, origin, user agent and device headers. Both pass a successful body through
 * createRespone, which turns code, message and data into an UpLoadResponeInfo. The base URL is
 * read from config by the constructor into a static field, so the most recently built instance
 * sets it for every instance.
 */
package com.ym.ecpark.live.module.uploader.request;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.BuildConfig;
import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.DeviceInfoUtils;
import com.ym.ecpark.live.commons.SharePreferenceUtil;
import com.ym.ecpark.live.commons.http.HttpConstant;
import com.ym.ecpark.live.commons.http.RestApi;
import com.ym.ecpark.live.commons.http.request.AuthRequest;
import com.ym.ecpark.live.module.config.ConfigManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadRequest {

    private static final String MEDIA_TYPE_JSON = "application/json;charset=UTF-8";

    /**
     * Static and overwritten by each constructor, and empty until the first instance exists. The
     * path constants are appended directly, so the configured value must end with a path
     * separator.
     */
    private static String BASE_URL = "";

    private static final String URL_CREATE_FILE = "file/create-file-meta-info";
    private static final String URL_UPLOAD = "file/multipart-upload";

    /**
     * Goes in front of the stored token in the Authorization header; the trailing space separates
     * the scheme from the token.
     */
    public static final String AUTH_PREFIX = "ZMX ";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_X_ORIGIN = "x-origin";
    private static final String HEADER_X_DATA = "x-data";

    /**
     * Key of the file id inside the JSON sent in the x-data header of a chunk upload.
     */
    public static final String VALUE_FILE_ID = "fileId";

    /**
     * Chooses the x-origin header value: TYPE_LOG sends FILE_ORIGIN_LOG, and any other type sends
     * FILE_ORIGIN_ZMX.
     */
    @UploadFile.Type
    private final int mUploadType;

    private static final String FILE_ORIGIN_LOG = "3";
    private static final String FILE_ORIGIN_ZMX = "5";

    /**
     * Refreshes the shared BASE_URL from the "uploadUrl" config entry, falling back to an empty
     * string.
     */
    public UploadRequest(@UploadFile.Type int type) {
        mUploadType = type;
        BASE_URL = ConfigManager.getInstance().getString("uploadUrl", "");
    }

    /**
     * Reads the whole file at info's path to compute its hash before sending, so the cost grows
     * with file size. The sender id fills the senderId, deviceId and obdEsn fields. Network errors
     * from execute propagate to the caller, while a non-success HTTP status returns code -1.
     */
    public UpLoadResponeInfo makeFile(UploadStatInfo info, @UploadFile.Type int fileType) throws Exception {
        JSONObject json = new JSONObject();
        json.put("fileName", info.getFileName());
        json.put("sender", HttpConstant.APP_ID);
        json.put("senderId", info.getSenderId());
        json.put("size", String.valueOf(info.getSize()));
        json.put("mobile", info.getMobile());
        json.put("hash", QETag.getInstance().calcETag(new File(info.getFilePath())));
        json.put("platform", HttpConstant.PLATFORM_VALUE);
        json.put("fileType", fileType);
        json.put("vehicleActionId", info.getVehicleActionId());
        json.put("actionLongitude", info.getLongitude());
        json.put("actionLatitude", info.getLatitude());
        json.put("deviceId", info.getSenderId());
        json.put("obdEsn", info.getSenderId());
        json.put("sequence", info.getSequence());
        json.put("actionTime", info.getActionTime());
        json.put("address", info.getAddress());
        if (BuildConfig.DEBUG) {
            LogHelper.getInstance().d("uploadTag", " makeFile json: " + json.toString());
        }

        // The token is read from shared preferences on every call, so a token refreshed by
        // createRespone is picked up by the next request.
        Request request = new Request.Builder()
                .url(BASE_URL + URL_CREATE_FILE)
                .post(RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), json.toString()))
                .addHeader(HEADER_AUTHORIZATION, AUTH_PREFIX + SharePreferenceUtil.getInstance().getString("request_token"))
                .addHeader(HEADER_X_ORIGIN, (mUploadType == UploadFile.TYPE_LOG) ? FILE_ORIGIN_LOG : FILE_ORIGIN_ZMX)
                .addHeader("User-Agent", RestApi.sUserAgent)
                .addHeader("deviceId", DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()))
                .build();
        Response response = RestApi.getInstance().getUploadClient().newCall(request).execute();
        // Reading the body with string() consumes it and closes it, so only the failure branch
        // needs an explicit close.
        if (response.isSuccessful() && response.body() != null) {
            return createRespone(response.body().string());
        } else {
            // This logs the body object itself, not its text.
            LogHelper.getInstance().d("uploadTag", "makeFile 请求失败： " + response.body());
            response.close();
        }

        return UpLoadResponeInfo.create(-1, null, null);
    }

    /**
     * Wraps the chunk in a PauseRequestBody, so a pause signalled while the body is being written
     * aborts the call. Unlike makeFile, transport exceptions here are turned into result codes and
     * are not thrown.
     */
    public UpLoadResponeInfo multiPartUpload(byte bytes[], UploadStatInfo info, UploadPauseCallBack pauseCallBack) throws Exception {
        PauseRequestBody requestBody = new PauseRequestBody(bytes, pauseCallBack);
        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", info.getFileName(), requestBody)
                .build();

        // The file id, the chunk hash and the part id travel as JSON in the x-data header, and the
        // form body carries only the raw bytes.
        JSONObject json = new JSONObject();
        json.put(VALUE_FILE_ID, info.getFileId());
        json.put("hash", QETag.getInstance().calcETag(bytes));
        json.put("partId", info.getPartId());

        Request request = new Request.Builder()
                .url(BASE_URL + URL_UPLOAD)
                .post(fileBody)
                .addHeader(HEADER_AUTHORIZATION, AUTH_PREFIX + SharePreferenceUtil.getInstance().getString("request_token"))
                .addHeader(HEADER_X_ORIGIN, (mUploadType == UploadFile.TYPE_LOG) ? FILE_ORIGIN_LOG : FILE_ORIGIN_ZMX)
                .addHeader(HEADER_X_DATA, json.toString())
                .addHeader("User-Agent", RestApi.sUserAgent)
                .addHeader("deviceId", DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()))
                .build();

        Response response;
        // OkHttp writes the request body inside execute, so a pause exception raised by the body
        // surfaces here. It maps to CODE_PAUSE, and every other exception maps to
        // CODE_NETWORK_ERROR.
        try {
            response = RestApi.getInstance().getUploadClient().newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof PauseRequestBody.UploadPauseException) {
                return UpLoadResponeInfo.create(UpLoadResponeInfo.CODE_PAUSE, null, null);
            } else {
                return UpLoadResponeInfo.create(UpLoadResponeInfo.CODE_NETWORK_ERROR, null, null);
            }
        }
        if (response.isSuccessful() && response.body() != null) {
            return createRespone(response.body().string());
        } else {
            LogHelper.getInstance().d("uploadTag", "multiPartUpload 请求失败： " + response.body());
            response.close();
        }
        return UpLoadResponeInfo.create(-1, null, null);
    }

    /**
     * Null or empty text gives -1, and so does JSON that fails to parse. A missing or non-numeric
     * "code" reads as 0 through optInt.
     */
    private UpLoadResponeInfo createRespone(String jsonRespon) {
        if (TextUtils.isEmpty(jsonRespon))
            return UpLoadResponeInfo.create(-1, null, null);
        try {
            JSONObject json = new JSONObject(jsonRespon);
            int code = json.optInt("code");
            String message = json.optString("message");
            JSONObject data = json.optJSONObject("data");

            if (BuildConfig.DEBUG) {
                LogHelper.getInstance().d("uploadTag", "请求成功：json: " + jsonRespon);
            }

            // For {"code":"0000","message":"m"}, data is missing and the code matches, so a new
            // token is requested. The method still returns code 0 with null data, and the caller
            // sees the original result.
            if (TextUtils.isEmpty(json.optString("data")) || "0000".equalsIgnoreCase(json.optString("code"))) {
                new AuthRequest().getToken();
            }
            return UpLoadResponeInfo.create(code, data, message);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return UpLoadResponeInfo.create(-1, null, null);
    }


}
