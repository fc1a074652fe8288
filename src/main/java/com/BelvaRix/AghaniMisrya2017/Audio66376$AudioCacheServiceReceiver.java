/*
 * Broadcast receiver that keeps a package-visible reference to the audio list activity and reads
 * it when a broadcast arrives.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66376$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio66376 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio66376 activity = this.activity;
	}

}
