/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the
 * dialog is no longer treated as showing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioDialogCancelListener implements
        DialogInterface.OnCancelListener {

    final Audio66518 activity;

    AudioDialogCancelListener(Audio66518 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
