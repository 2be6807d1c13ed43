/*
 * Lazy singleton over one SharedPreferences file opened in private mode from the global
 * application context. Each put writes through a single shared editor and commits synchronously on
 * the calling thread. Getters return fixed defaults for missing keys: an empty string, -1 for int
 * and long, false for boolean, and 0 for the session.
 */
package com.ym.ecpark.live.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.ym.ecpark.live.GlobalApplication;
import com.ym.ecpark.live.commons.util.StringUtil;

public class SharePreferenceUtil {
    public final static String KEY_DEVICE_IMEI = "key_device_imei";
    /**
     * Not final, but the file name is read only when the singleton is first built, so changes
     * after that have no effect.
     */
    public static String SHARED_PREFERENCE_NAME = "zmx_config_sp";// 默认的SP
    private static Context mContext;
    private static SharePreferenceUtil mInstance;
    private static SharedPreferences mPref;
    private static SharedPreferences.Editor editor;
    /**
     * 属性
     */
    private final String SESSION = "session";

    /**
     * 通过调用 getInstance()获取实例对象属性
     */
    private SharePreferenceUtil() {

    }

    public static SharePreferenceUtil getInstance() {
        return getInstance(SHARED_PREFERENCE_NAME);
    }

    /**
     * The first call fixes the file for the rest of the process; an empty name falls back to the
     * default, and names passed on later calls are ignored.
     */
    private static SharePreferenceUtil getInstance(String pname) {
        if (mInstance == null) {
            synchronized (SharePreferenceUtil.class) {
                if (mInstance == null) {
                    mContext = GlobalApplication.getInstance();
                    mInstance = new SharePreferenceUtil();
                    pname = (StringUtil.isEmpty(pname) ? SHARED_PREFERENCE_NAME : pname);
                    mPref = mContext.getSharedPreferences(pname, Context.MODE_PRIVATE);
                    editor = mPref.edit();
                }
            }
        }
        return mInstance;
    }


    public void clearData() {
        try {
            // Uses its own editor and swallows exceptions, unlike the put methods, which let
            // failures reach the caller.
            mPref.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setSession(int value) {
        editor.putInt(SESSION, value).commit();
    }

    public int getSession() {
        return mPref.getInt(SESSION, 0);
    }

    public void putString(String key, String value) {
        editor.putString(key,value);
        editor.commit();
    }

    public String getString(String key) {
        return mPref.getString(key, "");
    }

    public String getString(String key, String def) {
        return mPref.getString(key, def);
    }

    public void putInt(String key, int value) {
        editor.putInt(key,value);
        editor.commit();
    }

    public int getInt(String key) {
        // With -1 as the default, a stored -1 cannot be told apart from a missing key; pass an
        // explicit default when that matters.
        return mPref.getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key,value);
        editor.commit();
    }

    public long getLong(String key) {
        return mPref.getLong(key,-1);
    }

    public void putLong(String key, long value){
        editor.putLong(key,value);
        editor.commit();
    }

    public boolean getBoolean(String key){
        return mPref.getBoolean(key,false);
    }
}
