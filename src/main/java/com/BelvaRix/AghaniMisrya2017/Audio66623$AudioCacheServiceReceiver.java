/*
 * Broadcast receiver holding an Audio66623 in its activity field; onReceive only reads that field
 * into a local.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66623$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio66623 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio66623 activity = this.activity;
    }
}
