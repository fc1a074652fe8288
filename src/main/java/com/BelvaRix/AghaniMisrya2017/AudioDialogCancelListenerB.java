/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, marking the
 * dialog as closed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioDialogCancelListenerB implements DialogInterface.OnCancelListener {

	final Audio66641 activity;

	AudioDialogCancelListenerB(Audio66641 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
