/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; the activity's
 * request fields stay as they are.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    TrackInfoErrorRunnable2(Audio66637 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio66637 activity;
}
