/*
 * Aborts a pending track-info load on an Audio66501 screen when its progress dialog is cancelled.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio66501 activity;

    LoadCancelListener(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no load is running.
        if (activity.infoTask != null) {
            // True lets the running task be interrupted.
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
