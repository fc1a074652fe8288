package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    CancelTaskListener2(Audio66637 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is set. Otherwise cancel(true) may interrupt its thread, then
        // the request state and the progress dialog are cleared.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.infoItem = null;
            activity.removeDialog(3);
        }
    }

    private final Audio66637 activity;
}
