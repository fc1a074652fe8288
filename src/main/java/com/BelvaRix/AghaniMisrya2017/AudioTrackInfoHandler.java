package com.BelvaRix.AghaniMisrya2017;

/**
 * Fills the track-info fields and shows dialog 2. When info is null, artist, album and year become
 * empty strings.
 */
final class AudioTrackInfoHandler implements TrackInfoCallback6 {

	final Audio66518 activity;
	final AudioItem item;

	AudioTrackInfoHandler(Audio66518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo2 info) {
		// Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
		activity.removeDialog(3);
		Audio66518.resetTrackInfoState(activity);
		activity.trackInfoTitle = item.getTitle();
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getGenre();
		Audio66518.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio66518.clearPendingTrackInfo(activity);
		activity.showDialog(2);
	}
}
