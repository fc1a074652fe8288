/*
 * Receives the ringtone service's result broadcasts for the audio list activity, which registers
 * it in onStart and unregisters it in onStop; the success and error actions are both matched and
 * left without handling.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66376$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio66376 activity;

	public Audio66376$SetRingtoneReceiver(Audio66376 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do for this
		} else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do for this
		}
	}
}
