/*
 * Refreshes the seek bar and time label from the service position once a second while playing. It
 * reposts itself only while playing, so the loop stops with playback; without a service it returns
 * without reposting.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio66510 activity;

	ProgressUpdateRunnable3(Audio66510 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService == null)
			return;
		if (activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			// A position of -1 means none is known, so the label shows 0:00.
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent(TimeFormatter.format(position));
			} else {
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent("0:00");
			}
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
		} else {
			Audio66510.isLogEnabled();
		}
	}
}
