/*
 * Shows track info built from the item alone: it removes loading dialog 3, clears the pending item
 * and task, leaves artist, album, year and shoutcast empty, uses the genre as description and
 * opens dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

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
		activity.pendingItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getGenre();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
