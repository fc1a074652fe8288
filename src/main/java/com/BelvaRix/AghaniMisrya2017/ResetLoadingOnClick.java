/*
 * Clears showingTrackInfo on the Audio66582 screen when any button of the dialog it is attached to
 * is clicked, whichever button it is.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {

    final Audio66582 player;

    ResetLoadingOnClick(Audio66582 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
