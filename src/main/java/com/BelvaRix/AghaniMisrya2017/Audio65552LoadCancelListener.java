/*
 * When the attached dialog is cancelled, cancels the parent's active task with interruption,
 * clears activeTask and pendingItem, and removes dialog 3; with no active task it does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class Audio65552LoadCancelListener implements DialogInterface.OnCancelListener {
	
	Audio65552LoadCancelListener(Audio65552 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (parent.activeTask != null) {
			parent.activeTask.cancel(true);
			parent.activeTask = null;
			parent.pendingItem = null;
			parent.removeDialog(3);
		}
	}
	
	private final Audio65552 parent;
}
