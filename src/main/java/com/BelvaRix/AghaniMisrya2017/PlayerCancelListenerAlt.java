/*
 * Cancel listener for a dialog of Audio66623; cancelling the dialog only clears the screen's
 * showingTrackInfo flag.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66623 screen;

    PlayerCancelListenerAlt(Audio66623 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        screen.showingTrackInfo = false;
    }
}
