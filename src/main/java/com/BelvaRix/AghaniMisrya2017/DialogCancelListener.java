package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Dialog cancel listener
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio66376 player;

    // Constructor with callback

    DialogCancelListener(final Audio66376 player) {
        this.player = player;
    }

    // Track info no longer shown

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Back or an outside touch cancels the dialog, so the flag is cleared here as well as on a
        // button click.
        player.showingTrackInfo = false;
    }
}
