/*
 * Clears the activity's showingTrackInfo flag when the dialog's button is pressed, marking the
 * dialog as closed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioDialogOkListenerB implements DialogInterface.OnClickListener {

	final Audio66641 activity;

	AudioDialogOkListenerB(Audio66641 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
