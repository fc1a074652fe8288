package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnable3 implements Runnable {

	final Audio66519 activity;

	ProgressUpdateRunnable3(Audio66519 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService == null)
			return;
		if (activity.progressBar != null) {
			int position = activity.audioService.getPosition();
			// A position of -1 shows the label as 0:00.
			if (position != -1) {
				activity.progressBar.setProgress(position);
				activity.setCurrentTime(Audio66519.formatTime(position));
			} else {
				activity.progressBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}
			// Reposts itself every 1000 ms only while playing, so the updates stop once playback
			// stops or pauses.
			if (activity.audioService.isPlaying())
				activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
		} else {
			Audio66519.refreshPlaybackUi();
		}
	}
}
