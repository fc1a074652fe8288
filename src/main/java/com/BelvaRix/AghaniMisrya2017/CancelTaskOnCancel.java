/*
 * On dialog cancel, cancels any running track-info task with interruption, clears the task and its
 * item, and removes dialog 3. With no task running, it does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    final Audio66582 player;

    CancelTaskOnCancel(Audio66582 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoTaskRef != null) {
            this.player.trackInfoTaskRef.cancel(true);
            this.player.trackInfoTaskRef = null;
            this.player.trackInfoItem = null;
            this.player.removeDialog(3);
        }
    }
}
