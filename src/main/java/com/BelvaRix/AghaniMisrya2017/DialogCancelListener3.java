/*
 * Clears showingTrackInfo on the activity when the dialog is cancelled, so the track info dialog
 * no longer counts as showing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio66637 activity;

    DialogCancelListener3(Audio66637 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
