/*
 * Receives the ringtone service's result broadcasts. Both the set and error actions are matched,
 * but neither branch changes anything, so onReceive has no visible effect.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66375$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66375 activity;

    public Audio66375$SetRingtoneReceiver(Audio66375 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
        }

    }
}
