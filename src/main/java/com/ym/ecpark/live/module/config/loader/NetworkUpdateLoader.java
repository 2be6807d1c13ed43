/*
 * Fetches the config from the server with a blocking request, copies each non-empty value into the
 * map and then stores the whole JSON through NetworkCacheLoader.save so the cache loader can reuse
 * it later. Because execute() blocks the calling thread until the response arrives, init must be
 * called off the main thread.
 */
package com.ym.ecpark.live.module.config.loader;

import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.commons.http.RestApi;
import com.ym.ecpark.live.commons.http.api.ApiMain;
import com.ym.ecpark.live.commons.http.httprespone.BaseResponse;
import com.ym.ecpark.live.commons.http.params.HttpRequestParameters;
import com.ym.ecpark.live.commons.http.params.InterfaceParameters;

import java.util.Iterator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkUpdateLoader extends BaseConfigLoader {

	
	/**
	 * Retrofit service proxy, created once when the loader is constructed.
	 */
	private ApiMain mApiMain;
	
	public NetworkUpdateLoader() {
		mApiMain = RestApi.getInstance().create(ApiMain.class);
	}
	
	
	
	@Override
	public String getLoaderName() {
		return "NetworkUpdateLoader";
	}



	
	
	@Override
	public void init() {
		//拼装参数
		HttpRequestParameters parameters = new HttpRequestParameters(null, null,"");
		String params = parameters.toString();
		Call<BaseResponse> call = mApiMain.getConfig(params, InterfaceParameters.TRANS_PARAM_V);
		try{
			  // 同步请求
			  Response<BaseResponse> response= call.execute();
			  if (response != null && response.body() != null)
			  {
				  BaseResponse configRespone = response.body();
				  
				  // A failed or empty result also leaves the previous cache in place.
				  if(!configRespone.isSuccess() || TextUtils.isEmpty(configRespone.getResult())){
					  return;
				  }
				  
				  LogHelper.getInstance().d("configTag","config :" + configRespone.getResult());
				  
				  
				  JSONObject json = new JSONObject(configRespone.getResult());
				  
				  Iterator<String> it = json.keys();
				  
				  while(it.hasNext()) {
					  
					  String key = it.next();
					  
					  String value = json.getString(key);
					  
					  if(!TextUtils.isEmpty(value)) {
						  
						  addConfig(key, value);
						  
					  }
					  
				  }
				  
				  // Saving comes after parsing, so a result that is not valid JSON throws before
				  // this line and the old cache survives; keys with empty values are left out of
				  // the map but are still saved.
				  NetworkCacheLoader.save(json);
				  
			  }
 
		 } catch (Exception e) {
			  e.printStackTrace(); 
		  }
	}
 
}
