/*
 * Copies the service position into the seek bar and the time text. While playing, it posts
 * parent.progressRunnable again one second later through the seek bar, so the updates stop once
 * playback stops.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66375ProgressRunnable implements Runnable {
	
	Audio66375ProgressRunnable(Audio66375 parent) {
		this.parent = parent;
	}
	
	public final void run() {
		if (parent.audioService != null) {
			if (parent.seekBar != null) {
				int position = parent.audioService.getPosition();
				
				// A position of -1 is still passed to setProgress, but the text shows 0:00 instead
				// of a formatted time.
				if (position != -1) {
					parent.seekBar.setProgress(position);
					parent.setTimeCurrent(Audio66375.formatTime(position));
				} else {
					parent.seekBar.setProgress(position);
					parent.setTimeCurrent("0:00");
				}
				
				if (parent.audioService.isPlaying()) {
					parent.seekBar.postDelayed(parent.progressRunnable, 1000);
				}
			} else {
				// Without a seek bar, nothing is rescheduled.
				Audio66375.isLogEnabled();
			}
		}
	}
	
	private final Audio66375 parent;
}
