/*
 * Broadcast receiver that keeps a reference to the Audio66522 screen and takes no action on any
 * intent it receives.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66522$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio66522 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
