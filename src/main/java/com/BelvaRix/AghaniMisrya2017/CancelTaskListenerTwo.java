/*
 * When a dialog is cancelled, stops any running metadataTask with interruption, forgets it and the
 * pending item, and removes dialog 3. With no task in flight, the cancel does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskListenerTwo implements DialogInterface.OnCancelListener {
    final Audio66515 activity;

    CancelTaskListenerTwo(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.metadataTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
