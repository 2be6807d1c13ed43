/*
 * Relays each broadcast with a non-empty action to YAMELiveService via startService, keeping the
 * action. Listed actions also carry their extras across, while any other action is forwarded bare.
 */
package com.ym.ecpark.live.module.signaling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ym.ecpark.common.log.manager.LogHelper;
import com.ym.ecpark.live.YAMELiveService;

public class DeviceStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		
		
		
		switch (intent.getAction()) {
		case "com.ime.service.action.ACTION_NOTIFY_COLLISION_PICTURE_PATH":
		case "com.ime.service.action.ACTION_NOTIFY_COLLISION_FILE_PATH":
		case "takealarmpic":
		case "takealarmvideo":
		case "android.net.wifi.WIFI_AP_STATE_CHANGED":
		case "com.intent.action.ACTION_GET_PICTURE_DATA":
		case "com.jaltato.acc_on":
		case "com.jaltato.acc_off":
		case "COM.YM.ECPARK.BROADCAST.OBDSEND":
		case "android.intent.action.BOOT_COMPLETED":
		case "android.net.conn.CONNECTIVITY_CHANGE":
			
			Intent state = new Intent(context, YAMELiveService.class);
			state.setAction(intent.getAction());
			// Connectivity changes are forwarded without extras; every other listed action copies
			// the original extras.
			if(!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				state.replaceExtras(intent.getExtras());
			}
			LogHelper.getInstance().d("test", "action :" +intent.getAction());
			// The ACC on/off broadcasts are renamed to the ACC state action after the extras are
			// copied, so the added boolean "state" sits beside the originals; for example, the on
			// action reaches the service as ACTION_ACC_STATE with state=true.
			if("com.jaltato.acc_on".equals(intent.getAction())) {
				state.setAction("com.intent.action.ACTION_ACC_STATE");
				state.putExtra("state", true);
				
			}else if("com.jaltato.acc_off".equals(intent.getAction())) {
				state.setAction("com.intent.action.ACTION_ACC_STATE");
				state.putExtra("state", false);
			}
			context.startService(state);
			break;
		default:
			Intent state2 = new Intent(context, YAMELiveService.class);
			state2.setAction(intent.getAction());
			context.startService(state2);
			break;
		}
		
	}

}
