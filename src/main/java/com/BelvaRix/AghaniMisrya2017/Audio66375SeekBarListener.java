/*
 * Handles user changes to the seek bar: the service seeks only while isPlayingPlaylist is true,
 * but the time text follows every user change. Changes made by code, with fromUser false, are
 * ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class Audio66375SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	Audio66375SeekBarListener(Audio66375 parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && parent.audioService != null) {
			if (parent.isPlayingPlaylist()) {
				parent.audioService.seekTo(progress);
			}
			
			parent.setTimeCurrent(Audio66375.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}
	
	private final Audio66375 parent;
}
