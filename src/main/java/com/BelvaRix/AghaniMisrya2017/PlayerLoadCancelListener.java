/*
 * Cancelling the loading dialog of Audio66522 stops the running metadata task and drops the task
 * and pending item before removing dialog 3. With no task running the cancel changes nothing here.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio66522 screen;

    PlayerLoadCancelListener(Audio66522 audio66522) {
        screen = audio66522;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (screen.metadataTaskRunning != null) {
            // cancel(true) also allows interrupting the worker thread; nulling the field
            // afterwards lets a new lookup start.
            screen.metadataTaskRunning.cancel(true);
            screen.metadataTaskRunning = null;
            screen.pendingItem = null;
            screen.removeDialog(3);
        }
    }
}
