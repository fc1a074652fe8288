/*
 * Receives fetched track info and shows it: it removes loading dialog 3, fills the activity's
 * fields from the item and the info, resets the scroll and opens dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class AudioTrackInfoHandler implements TrackInfoCallback6 {

	final Audio66518 activity;
	final AudioItem item;

	AudioTrackInfoHandler(Audio66518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with empty artist, album and year.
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
		activity.trackInfoDescription = item.getGenre();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// With infoTask cleared, a later cancel of the loading dialog finds no task and does
		// nothing.
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
