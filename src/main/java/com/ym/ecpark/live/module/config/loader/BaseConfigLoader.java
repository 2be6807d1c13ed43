/*
 * Holds config strings that subclasses add via addConfig during init; getConfigMap returns the map
 * itself, so callers see later additions.
 */
package com.ym.ecpark.live.module.config.loader;

import java.util.HashMap;

public abstract class BaseConfigLoader {

	private HashMap<String,String> mConfigMap = new HashMap<String,String>();
	
	public HashMap<String,String> getConfigMap() {
		return mConfigMap;
	}
	
	public void addConfig(String key, String value) {
		 mConfigMap.put(key, value);
	}
	
	public abstract void init();
	
	public abstract String getLoaderName();
}
