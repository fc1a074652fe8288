/*
 * Receives the ringtone service's set and error broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop; onReceive reads the action and compares it with both
 * names.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66515$SetRingtoneReceiver extends BroadcastReceiver
{

    public Audio66515$SetRingtoneReceiver(Audio66515 audio66515)
    {
        activity = audio66515;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action);
        }
    }

    final Audio66515 activity;
}
