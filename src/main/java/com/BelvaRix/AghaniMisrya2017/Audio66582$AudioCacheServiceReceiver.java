/*
 * Broadcast receiver holding a reference to the Audio66582 player screen; onReceive only calls the
 * static Audio66582.isListTracked check.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66582$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio66582 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio66582.isListTracked();
    }
}
