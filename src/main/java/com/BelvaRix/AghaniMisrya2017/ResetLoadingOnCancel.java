/*
 * Clears showingTrackInfo on the Audio66582 screen when the dialog it is attached to is cancelled.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {

    final Audio66582 player;

    ResetLoadingOnCancel(Audio66582 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
