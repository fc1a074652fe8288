/*
 * Broadcast receiver that keeps a reference to the player activity; onReceive returns without
 * touching the intent or the activity.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66515$AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
    }

    Audio66515 activity;
}
