/*
 * Receives SetRingtoneService's result broadcasts for the Audio66623 passed to its constructor;
 * Audio66623 registers it in onStart for the RINGTONE_SET and ERROR actions with the default
 * category and unregisters it in onStop.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66623$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66623 activity;

    public Audio66623$SetRingtoneReceiver(Audio66623 aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(
                action)) {
        }
    }
}
