/*
 * Fills the map with fixed test-environment endpoint URLs and logFlag "0", under the same five
 * keys the release loader sets, so callers read identical keys.
 */
package com.ym.ecpark.live.module.config.loader;

public class TestEnvConfigLoader extends BaseConfigLoader {
	
	@Override
	public String getLoaderName() {
		return "TestEnvConfigLoader";
	}


	@Override
	public void init() {
		addConfig("singnlingServer", "https://test-rtcserver.vehicle-live.example");
		addConfig("uploadUrl", "http://test-filetransfer.vehicle-live.example/");
		addConfig("authUrl", "http://test-dauth.vehicle-live.example/");
		addConfig("logFlag", "0");
		addConfig("upgradeUrl","https://test-device-upgrade.vehicle-live.example");
		
	}
}
