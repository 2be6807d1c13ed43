/*
 * Persists a config JSON object as a Base64 string in shared preferences and, on init, decodes it
 * back and copies every non-empty value into the loader's map. save is static, so other loaders
 * can write the cache, and init only reads what the last save stored.
 */
package com.ym.ecpark.live.module.config.loader;

import android.text.TextUtils;
import android.util.Base64;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.SharePreferenceUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class NetworkCacheLoader extends BaseConfigLoader {

	@Override
	public String getLoaderName() {
		return "NetworkCacheLoader";
	}
	
	public static void save(JSONObject json) {
		if(json == null)
			return;
		LogHelper.getInstance().d("configTag","NetworkCacheLoader save :" + json.toString());
		
		SharePreferenceUtil.getInstance().putString("key_cofig_cache", Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
	}

	@Override
	public void init() {
		String string = SharePreferenceUtil.getInstance().getString("key_cofig_cache");
		
		if(TextUtils.isEmpty(string))
			return;
		
		String data = new String(Base64.decode(string.getBytes(), Base64.DEFAULT));
		
		if(TextUtils.isEmpty(data))
			return;
		
		LogHelper.getInstance().d("configTag","NetworkCacheLoader init getCache data is :" + data);
		
		try {
			
			// Malformed JSON throws here and is only printed, so init returns with an empty map
			// rather than failing.
			JSONObject json = new JSONObject(data);
			
			Iterator<String> it = json.keys();
			
			while(it.hasNext()) {
				
				String key = it.next();
				
				String value = json.getString(key);
				
				if(!TextUtils.isEmpty(value)) {
					
					addConfig(key, value);
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
}
