/*
 * Clears the parent's showingTrackInfo flag when the attached dialog is cancelled, as a button
 * click does through the click listener.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class Audio66375CancelListener implements DialogInterface.OnCancelListener {
	
	Audio66375CancelListener(Audio66375 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		parent.showingTrackInfo = false;
	}
	
	private final Audio66375 parent;
}
