package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

/**
 * Runnable to show a message when unable to get track info
 */
final class UnableToGetInfoRunnable implements Runnable {
    final Audio66376 player;

    // Constructor with callback

    UnableToGetInfoRunnable(final Audio66376 player) {
        this.player = player;
    }

    // Show message view

    @Override
    public final void run() {
        // Remove the loading dialog
        player.removeDialog(3);
        // Only the loading dialog is dismissed; showingTrackInfo is left as it was.
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
