package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

/**
 * Task cancel listener
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio66376 player;

    // Constructor with callback

    TaskCancelListener(final Audio66376 player) {
        this.player = player;
    }

    // Cancel the running metadata task

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no metadata task, this listener does nothing, and the loading dialog is not removed
        // here.
        if (player.metadataTask != null) {
            // Passing true interrupts the task's thread if it is already running.
            player.metadataTask.cancel(true);
            player.metadataTask = null;
            player.pendingTrack = null;
            // Remove the loading dialog
            player.removeDialog(3);
        }
    }
}
