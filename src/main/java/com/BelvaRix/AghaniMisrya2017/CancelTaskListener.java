package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio66510 activity;

    CancelTaskListener(Audio66510 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only acts when currentTask exists: it cancels the task, clears track info, and
        // removes dialog 3.
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            this.activity.currentTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
