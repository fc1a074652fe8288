/*
 * Clears the Audio66515 activity's showingTrackInfo flag on a dialog button click, whichever
 * button was pressed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class StopOnClickListenerTwo implements DialogInterface.OnClickListener {
    final Audio66515 activity;

    StopOnClickListenerTwo(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
