/*
 * Receiver for the ringtone service's two result actions, created with the Audio66582 activity,
 * registered in its onStart and unregistered in onStop; onReceive compares the incoming action
 * with those two names.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66582$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio66582 activity;

    public Audio66582$SetRingtoneReceiver(Audio66582 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
