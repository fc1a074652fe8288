/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the player
 * activity, which registers it while started; both recognised actions, and any other action, leave
 * the activity untouched.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66629$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio66629 activity;

	public Audio66629$SetRingtoneReceiver(Audio66629 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			;
		} else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
			;
		}
	}
}
