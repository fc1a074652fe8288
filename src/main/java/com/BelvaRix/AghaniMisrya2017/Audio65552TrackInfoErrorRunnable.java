/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; pendingItem and
 * activeTask are left as they are.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class Audio65552TrackInfoErrorRunnable implements Runnable {
	
	Audio65552TrackInfoErrorRunnable(Audio65552 parent) {
		this.parent = parent;
	}
	
	public final void run() {
		parent.removeDialog(3);
		Toast.makeText(parent, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audio65552 parent;
}
