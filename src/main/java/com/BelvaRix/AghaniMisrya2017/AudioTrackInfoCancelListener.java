/*
 * When the track info loading dialog is cancelled, cancels the running info task, clears the task
 * and pending item and removes dialog 3; without a task it does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioTrackInfoCancelListener implements
        DialogInterface.OnCancelListener {

    final Audio66518 activity;

    AudioTrackInfoCancelListener(Audio66518 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask == null)
            return;
        activity.infoTask.cancel(true);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.removeDialog(3);
    }
}
