package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio66510 activity;

    CancelTaskListener(Audio66510 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only acts when metadataTask exists: it cancels the task, clears track info, and
        // removes dialog 3.
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            Audio66510.namePlaybackCompletionListener(this.activity);
            Audio66510.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
