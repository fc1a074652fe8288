/*
 * Clears showingTrackInfo on an Audio66510 activity when the dialog is cancelled; other code sets
 * this flag when it opens dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class StopOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio66510 activity;

    StopOnCancelListener(Audio66510 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
