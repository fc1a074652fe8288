/*
 * Broadcast receiver that holds a list-activity reference in mActivity; onReceive copies that
 * reference into a local and does nothing more.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66501$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio66501 mActivity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Audio66501 mActivity_ = mActivity;
	}
	
}
