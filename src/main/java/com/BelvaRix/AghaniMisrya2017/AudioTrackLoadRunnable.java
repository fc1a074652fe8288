package com.BelvaRix.AghaniMisrya2017;

final class AudioTrackLoadRunnable implements Runnable {

	final Audio66519 activity;
	final AudioItem item;
	final LoadedTrack track;

	AudioTrackLoadRunnable(Audio66519 activity, AudioItem item, LoadedTrack track) {
		this.activity = activity;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown; the title is set last, from the item key.
		activity.removeDialog(3);
		Audio66519.applyTrackInfo(activity, item, track);
		Audio66519.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio66519.setTrackTitle(activity, item.getUri());
	}
}
