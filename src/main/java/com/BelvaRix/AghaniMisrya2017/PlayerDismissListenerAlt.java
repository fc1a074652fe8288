/*
 * Button listener for a dialog of Audio66623; pressing any button, which is ignored, clears
 * showingTrackInfo.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerDismissListenerAlt implements DialogInterface.OnClickListener {
    final Audio66623 screen;

    PlayerDismissListenerAlt(Audio66623 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        screen.showingTrackInfo = false;
    }
}
