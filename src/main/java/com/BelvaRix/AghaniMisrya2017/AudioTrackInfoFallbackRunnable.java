package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track-info dialog with only title and genre taken from the item; every other field is
 * blank.
 */
final class AudioTrackInfoFallbackRunnable implements Runnable {

	final Audio66519 activity;
	final AudioItem item;

	AudioTrackInfoFallbackRunnable(Audio66519 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio66519.resetTrackInfoState(activity);
		Audio66519.clearPendingTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getGenre();
		Audio66519.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
