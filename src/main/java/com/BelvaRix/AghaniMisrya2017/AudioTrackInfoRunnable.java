package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track-info dialog with only title and genre taken from the item; every other field is
 * blank.
 */
final class AudioTrackInfoRunnable implements Runnable {

	final Audio66518 activity;
	final AudioItem item;

	AudioTrackInfoRunnable(Audio66518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio66518.resetTrackInfoState(activity);
		Audio66518.clearPendingTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getGenre();
		Audio66518.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
