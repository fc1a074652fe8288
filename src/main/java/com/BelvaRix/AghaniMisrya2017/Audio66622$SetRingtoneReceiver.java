/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR actions; it
 * keeps the activity given to its constructor and compares the incoming action with those names.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66622$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio66622 activity;
	
	public Audio66622$SetRingtoneReceiver(Audio66622 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action);
		}
	}

}
