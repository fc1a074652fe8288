package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; this screen ignores every one of them.
 */
public class Audio66622$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio66622 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this screen.
	}
}
