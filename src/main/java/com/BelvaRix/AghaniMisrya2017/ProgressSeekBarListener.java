package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio66519 activity;

	ProgressSeekBarListener(Audio66519 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// Only user drags react, so setProgress calls from the updater never seek.
		if (fromUser && activity.audioService != null) {
			// Seeks only while this playlist is the one playing; otherwise only the time label
			// moves.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
				activity.setCurrentTime(Audio66519.formatTime(progress));
			}else {
				activity.setCurrentTime(Audio66519.formatTime(progress));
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
