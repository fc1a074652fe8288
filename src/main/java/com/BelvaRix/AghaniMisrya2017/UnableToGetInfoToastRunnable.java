/*
 * Closes dialog 3 and shows a long toast (duration 1) saying the track info could not be fetched;
 * since it touches views, it runs on the UI thread.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class UnableToGetInfoToastRunnable implements Runnable {
    final Audio66515 activity;

    UnableToGetInfoToastRunnable(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
