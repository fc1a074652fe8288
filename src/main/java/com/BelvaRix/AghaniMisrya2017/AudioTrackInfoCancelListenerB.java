/*
 * When the loading dialog is cancelled, cancels the current task, clears it and the pending item
 * and removes dialog 3; without a task it does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioTrackInfoCancelListenerB implements DialogInterface.OnCancelListener {

	final Audio66641 activity;

	AudioTrackInfoCancelListenerB(Audio66641 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.currentTask == null)
			return;
		activity.currentTask.cancel(true);
		activity.currentTask = null;
		activity.pendingItem = null;
		activity.removeDialog(3);
	}
}
