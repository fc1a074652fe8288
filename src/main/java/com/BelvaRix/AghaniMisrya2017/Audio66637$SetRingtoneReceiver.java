/*
 * Receives the ringtone service's set and error broadcasts for the activity given to its
 * constructor, and tells them apart by comparing the intent's action with the two action strings.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles set ringtone service messages.
 */
public class Audio66637$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio66637 audio;

    public Audio66637$SetRingtoneReceiver(Audio66637 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
