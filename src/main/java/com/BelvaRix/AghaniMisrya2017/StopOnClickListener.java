/*
 * Clears the Audio66510 activity's showingTrackInfo flag when a dialog button is clicked,
 * whichever button it is.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class StopOnClickListener implements DialogInterface.OnClickListener {
    final Audio66510 activity;

    StopOnClickListener(Audio66510 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
