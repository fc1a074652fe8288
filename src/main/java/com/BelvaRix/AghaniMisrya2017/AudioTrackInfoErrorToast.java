/*
 * Removes the loading dialog 3 and shows a long toast (duration 1) saying the track info could not
 * be fetched.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class AudioTrackInfoErrorToast implements Runnable {

	final Audio66510 activity;

	AudioTrackInfoErrorToast(Audio66510 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
