/*
 * Cancelling the loading dialog of Audio66623 stops its metadata task, clears the task and pending
 * item and removes dialog 3; without a task nothing is changed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerLoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio66623 screen;

    PlayerLoadCancelListenerAlt(Audio66623 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (screen.metadataTask != null) {
            screen.metadataTask.cancel(true);
            screen.metadataTask = null;
            screen.pendingItem = null;
            screen.removeDialog(3);
        }
    }
}
