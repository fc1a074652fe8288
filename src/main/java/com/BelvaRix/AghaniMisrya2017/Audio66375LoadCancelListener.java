/*
 * When the attached dialog is cancelled, cancels the parent's trackInfoTask with interruption,
 * runs the two clear helpers and removes dialog 3; with no task it does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class Audio66375LoadCancelListener implements DialogInterface.OnCancelListener {
	
	Audio66375LoadCancelListener(Audio66375 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (parent.trackInfoTask != null) {
			parent.trackInfoTask.cancel(true);
			Audio66375.clearTrackInfoTask(parent);
			Audio66375.clearPendingTrackInfo(parent);
			parent.removeDialog(3);
		}
	}
	
	private final Audio66375 parent;
}
