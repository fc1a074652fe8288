package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.content.Intent;

// Starts an activity; run by AdManager once the interstitial ad, if any, is done.
final class StartActivityAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
