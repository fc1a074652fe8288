/*
 * Receives broadcasts about the audio cache and leaves each one unhandled; onReceive reads neither
 * the context nor the intent.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66375$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio66375 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here.
    }
}
