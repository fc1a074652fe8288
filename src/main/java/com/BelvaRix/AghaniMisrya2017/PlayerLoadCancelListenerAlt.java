package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Cancels the pending track load and clears track info and dialog 3.
 */
final class PlayerLoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66528 screen;

    PlayerLoadCancelListenerAlt(Audio66528 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task held, cancelling does nothing at all.
        if (screen.trackTaskRunning != null) {
            screen.trackTaskRunning.cancel(true);
            screen.updateTrackInfoScroll();
            screen.resetTrackInfo();
            screen.removeDialog(3);
        }
    }
}
