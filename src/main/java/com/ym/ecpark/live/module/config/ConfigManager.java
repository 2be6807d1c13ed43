/*
 * Process-wide string key/value configuration with typed getters and per-key change listeners. A
 * holder class builds the singleton lazily and first fills it from TestEnvConfigLoader. init then
 * merges the network cache on a worker thread, and updateNetwork or updateNetworkSync merge a
 * fresh network load. Merging skips empty values, so a stored key is never cleared. Listeners fire
 * only on network updates, and only when an existing non-empty value changes. Getters return the
 * default for an empty key, a missing entry or an unparsable value.
 */
package com.ym.ecpark.live.module.config;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.ThreadManager;
import com.ym.ecpark.live.commons.WakeLockManager;
import com.ym.ecpark.live.module.config.loader.BaseConfigLoader;
import com.ym.ecpark.live.module.config.loader.NetworkCacheLoader;
import com.ym.ecpark.live.module.config.loader.NetworkUpdateLoader;
import com.ym.ecpark.live.module.config.loader.TestEnvConfigLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {

    /**
     * Holds only non-empty values; merges on worker threads and reads on other threads can
     * overlap, hence the concurrent map.
     */
    private ConcurrentHashMap <String, String> mConfigMap = new ConcurrentHashMap <>();

    /**
     * Concurrent too: listeners are added on one thread while an update notifies them on another.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<OnConfigChangeListener>> mListeners = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance and its hard-coded load are created on the first getInstance
     * call, under class-initialization locking.
     */
    private static class Holder{
        private static final ConfigManager mInstance = new ConfigManager();
    }

    private ConfigManager() {
        // Loaded synchronously in the constructor, so getters return these values even before
        // init's background load finishes.
        BaseConfigLoader hardCodeConfigLoader = new TestEnvConfigLoader();
        hardCodeConfigLoader.init();
        // false because no listener can be registered before the instance exists.
        addAllConfig(hardCodeConfigLoader.getConfigMap(), false);
    }

    public static ConfigManager getInstance(){
        return Holder.mInstance;
    }

    /**
     * Returns at once. Cached values appear in the map later without notifying listeners, so a
     * change coming from the cache is not reported.
     */
    public void init() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.getInstance().d("configTag", "ConfigManager init !!" );
                NetworkCacheLoader networkCacheLoader = new NetworkCacheLoader();
                networkCacheLoader.init();
                addAllConfig(networkCacheLoader.getConfigMap(), false);
            }
        });
    }

    /**
     * Asynchronous network refresh; changed values fire listeners on the worker thread, not the
     * caller's.
     */
    public void updateNetwork() {
        // Released inside the task once the update has been applied or has failed.
        WakeLockManager.getInstance().acquire();
        ThreadManager.execute(new Runnable() {
            @Override public void run() {
                try {
                    LogHelper.getInstance().d("configTag", "ConfigManager async updateNetwork run!" );
                    NetworkUpdateLoader networkUpdateLoader = new NetworkUpdateLoader();
                    networkUpdateLoader.init();
                    addAllConfig(networkUpdateLoader.getConfigMap(), true);
                } finally {
                    WakeLockManager.getInstance().release();
                }
            }
        });
    }

    /**
     * Blocking version for callers already on a worker thread, such as ConfigController's
     * half-hour refresh; listeners run on the calling thread.
     */
    public void updateNetworkSync() {
        LogHelper.getInstance().d("configTag", "ConfigManager sync updateNetwork run!" );
        NetworkUpdateLoader networkUpdateLoader = new NetworkUpdateLoader();
        networkUpdateLoader.init();
        addAllConfig(networkUpdateLoader.getConfigMap(), true);
    }

    /**
     * Example: with url=a stored, merging {url=b, flag=""} with shouldNotify true stores url=b,
     * calls url listeners with (a, b), and skips flag. A key seen for the first time is stored but
     * fires no notification.
     */
    private void addAllConfig(HashMap<String, String> configMap, boolean shouldNotify) {
        if (configMap == null || configMap.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, String>> iterable = configMap.entrySet().iterator();
        while(iterable.hasNext()) {
            Map.Entry<String, String> entry = iterable.next();
            String key = entry.getKey();
            String newValue =  entry.getValue();
            // Read before the put so the comparison below sees the previous value.
            String oldValue = mConfigMap.get(key);
            if (!TextUtils.isEmpty(newValue)) {
                mConfigMap.put(key, newValue);
                if(!TextUtils.isEmpty(oldValue) && !oldValue.equals(newValue) && shouldNotify) {
                    notifyConfigChange(key, oldValue, newValue);
                }
            }
        }
    }

    /**
     * Listeners run synchronously on the merging thread; copy-on-write iteration means a listener
     * added during the loop is not called this round.
     */
    private void notifyConfigChange(String key, String oldValue, String newValue) {

        CopyOnWriteArrayList<OnConfigChangeListener> list = mListeners.get(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (OnConfigChangeListener listener : list ){
            if (listener == null) {
                continue;
            }
            listener.onConfigChange(key, oldValue, newValue);
        }
    }

    /**
     * synchronized so two first registrations for one key cannot each create a list and lose one.
     * Adding the same listener twice keeps both entries, and each is called.
     */
    public synchronized void addOnConfigChangeListener(String key, OnConfigChangeListener listener) {
        if (TextUtils.isEmpty(key) || listener ==null) {
            return;
        }
        CopyOnWriteArrayList<OnConfigChangeListener> list = mListeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mListeners.put(key, list);
        }
        list.add(listener);
    }
    /**
     * 通过 key 获取 string 类型的配置数据值
     * @param key 键
     * @param defValue 当未找到对应 key 的数据返回的默认值
     */
    public  String getString(String key, String defValue) {

        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // Stored values are never empty, so defValue comes back only for a key that was never set.
        String data = mConfigMap.get(key);
        if (data != null) {
            return data;
        } else {
            return defValue;
        }
    }

    /**
     * 通过 key 获取 int 类型的配置数据值
     * @param key 键
     * @param defValue 当未找到对应 key 的数据返回的默认值
     */
    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        String data = mConfigMap.get(key);
        if (data != null) {
            try {
                // Non-numeric or out-of-range text, e.g. "12a" or "3000000000", falls back to
                // defValue.
                return Integer.parseInt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * 通过 key 获取 boolean 类型的配置数据值
     *
     * @param key    键
     * @param defVal 当未找到对应 key 的数据返回的默认值
     */
    public boolean getBoolean(String key, boolean defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }
        String data = mConfigMap.get(key);
        if (data != null) {
            boolean val;
            try {
                // Only the integer 1 is true: "1" gives true, "0" or "2" gives false, and
                // non-numeric text such as "true" gives defVal.
                val = Integer.parseInt(data) == 1;
            } catch (Exception e) {
                val = defVal;
                e.printStackTrace();
            }
            return val;
        }
        return defVal;
    }

    /**
     * 通过 key 获取 long 类型的配置数据值
     *
     * @param key    键
     * @param defVal 当未找到对应 key 的数据返回的默认值
     */
    public Long getLong(String key, Long defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }
        String data = mConfigMap.get(key);
        if (data != null) {
            // Boxed Long, so a null defVal is returned as null for unparsable text, as well as for
            // empty keys and missing entries.
            Long val = defVal;
            try {
                val = Long.parseLong(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return val;
        }
        return defVal;
    }

    /**
     * 通过 key 获取 float 类型的配置数据值
     *
     * @param key    键
     * @param defVal 当未找到对应 key 的数据返回的默认值
     */
    public float getFloat(String key, float defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }
        String data = mConfigMap.get(key);
        if (data != null) {
            float val = defVal;
            try {
                // Accepts forms Float.parseFloat takes, such as "1.5" or "2e3"; anything else
                // yields defVal.
                val = Float.parseFloat(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return val;
        }
        return defVal;
    }

    /**
     * Called on whichever thread runs the merge, only for network updates that change an existing
     * non-empty value.
     */
    public interface OnConfigChangeListener {

        /**
         * 配置项数据变化
         *
         * @param key      配置项的键
         * @param oldValue 老的数据
         * @param newValue 新的数据
         */
        void onConfigChange(String key, String oldValue, String newValue);
    }
}
