/*
 * Cancel listener for a dialog of Audio66522: cancelling the dialog clears the screen's
 * showingTrackInfo flag and does nothing else.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final Audio66522 screen;

    PlayerCancelListener(Audio66522 audio66522) {
        screen = audio66522;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        screen.showingTrackInfo = false;
    }
}
