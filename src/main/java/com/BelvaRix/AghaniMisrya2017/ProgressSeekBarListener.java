/*
 * Handles drags on the progress bar: only user changes with a bound service count, and the service
 * seeks only when it plays this activity's playlist, otherwise just the time label moves.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio66510 activity;

	ProgressSeekBarListener(Audio66510 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// Progress set from code, such as the periodic update, is ignored so it does not seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
				activity.setTimeCurrent(TimeFormatter.format(progress));
			}else {
				activity.setTimeCurrent(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
