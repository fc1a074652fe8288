/*
 * Clears the parent's showingTrackInfo flag when the attached dialog is cancelled, as a button
 * click does through the click listener.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class Audio65552CancelListener implements DialogInterface.OnCancelListener {
	
	Audio65552CancelListener(Audio65552 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		parent.showingTrackInfo = false;
	}
	
	private final Audio65552 parent;
}
