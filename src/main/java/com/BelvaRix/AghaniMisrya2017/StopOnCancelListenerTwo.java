/*
 * Clears showingTrackInfo on an Audio66515 activity when the dialog is cancelled, undoing what
 * opening dialog 2 set.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class StopOnCancelListenerTwo implements DialogInterface.OnCancelListener {
    final Audio66515 activity;

    StopOnCancelListenerTwo(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
