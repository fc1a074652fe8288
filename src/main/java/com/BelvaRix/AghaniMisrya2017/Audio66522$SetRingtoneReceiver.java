/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Audio66522
 * screen; neither branch changes the screen.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66522$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Screen that registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio66522 activity;

    public Audio66522$SetRingtoneReceiver(Audio66522 activity)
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
