/*
 * Button listener for a dialog of Audio66522: any button, whatever its which value, clears
 * showingTrackInfo.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerDismissListener implements DialogInterface.OnClickListener {
    final Audio66522 screen;

    PlayerDismissListener(Audio66522 audio66522) {
        screen = audio66522;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        screen.showingTrackInfo = false;
    }
}
