/*
 * Listens for the ringtone service's success and error broadcasts; both actions are matched and
 * then ignored, so its only role is receiving them while the activity has it registered between
 * onStart and onStop.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66501$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio66501 activity;
	
	public Audio66501$SetRingtoneReceiver(Audio66501 audioListView) {
		activity = audioListView;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// no op, just notifying
		} else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
			// no op
		}
	}

}
