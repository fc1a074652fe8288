/*
 * Closes the loading dialog and tells the user track info could not be fetched.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio66501 activity;

    TrackInfoErrorRunnable(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Closing first keeps the toast from showing behind the progress dialog.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
