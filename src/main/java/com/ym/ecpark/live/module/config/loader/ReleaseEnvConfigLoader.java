/*
 * Fills the map with fixed release-environment endpoint URLs and logFlag "0", using the same five
 * keys as the test loader so either can replace the other.
 */
package com.ym.ecpark.live.module.config.loader;

public class ReleaseEnvConfigLoader extends BaseConfigLoader {
	
	@Override
	public String getLoaderName() {
		return "ReleaseEnvConfigLoader";
	}


	@Override
	public void init() {
		addConfig("singnlingServer", "https://update-rtcserver.vehicle-live.example");
		addConfig("uploadUrl", "http://filetransfer.vehicle-live.example/");
		addConfig("authUrl", "http://dauth.vehicle-live.example/");
		addConfig("logFlag", "0");
		addConfig("upgradeUrl","https://device-upgrade.vehicle-live.example");
		
	}
}
