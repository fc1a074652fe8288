/*
 * Broadcast receiver that the playlist activity registers for the ringtone service's RINGTONE_SET
 * and ERROR broadcasts. It keeps the activity passed to its constructor and tells the two
 * broadcasts apart by comparing the intent action with each action string.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66583$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66583 activity;

    public Audio66583$SetRingtoneReceiver(Audio66583 audio66583) {
        super();
        this.activity = audio66583;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        if(!"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(string)) {
            "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(string);
        }
    }
}
