/*
 * Swaps the loading dialog 3 for the track info dialog 2, filling the fields through setTrackInfo,
 * resetting the scroll and then setting the track title from the item's URI.
 */
package com.BelvaRix.AghaniMisrya2017;

final class AudioTrackLoadRunnable implements Runnable {

	final Audio66510 activity;
	final AudioItem item;
	final LoadedTrack track;

	AudioTrackLoadRunnable(Audio66510 activity, AudioItem item, LoadedTrack track) {
		this.activity = activity;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, track);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.setTrackTitle(item.getUri());
	}
}
