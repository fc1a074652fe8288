/*
 * Broadcast receiver that keeps a reference to the Audio66583 activity in a package-visible field,
 * assigned by whoever creates it.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66583$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio66583 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio66583 audio66583 = this.activity;
    }
}
