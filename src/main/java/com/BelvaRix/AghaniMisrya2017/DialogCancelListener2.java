/*
 * Clears the track-info flag on an Audio66501 screen when its dialog is cancelled.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio66501 activity;

    DialogCancelListener2(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Keeps the flag false however the dialog is dismissed.
        activity.showingTrackInfo = false;
    }
}
