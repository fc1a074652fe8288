/*
 * A broadcast receiver holding a reference to the player activity; its receive callback ignores
 * every intent it is given.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66629$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio66629 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
