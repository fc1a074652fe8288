/*
 * Broadcast receiver type carrying a package-visible field that refers to the audio activity.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66637$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio66637 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
