/*
 * Clears the parent's showingTrackInfo flag when any button of the attached dialog is pressed; the
 * which argument is ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class Audio66375ClickListener implements DialogInterface.OnClickListener {
	
	Audio66375ClickListener(Audio66375 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.showingTrackInfo = false;
	}
	
	private final Audio66375 parent;
}
