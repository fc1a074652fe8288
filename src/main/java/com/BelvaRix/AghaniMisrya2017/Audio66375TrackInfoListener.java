/*
 * Fills the parent's track-info fields when details for one item arrive and then opens dialog 2.
 * Title and description always come from the item; artist, album and year come from the callback's
 * track.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66375TrackInfoListener implements TrackInfoCallback6 {
	
	Audio66375TrackInfoListener(Audio66375 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo2 track) {
		parent.removeDialog(3);
		Audio66375.clearPendingTrackInfo(parent);
		
		parent.trackInfoTitle = item.getTitle();
		
		// A null track leaves artist, album and year as empty strings, never null.
		if (track != null) {
			parent.trackInfoArtist = track.getArtist();
			parent.trackInfoAlbum = track.getAlbum();
			parent.trackInfoYear = track.getYear();
		} else {
			parent.trackInfoArtist = "";
			parent.trackInfoAlbum = "";
			parent.trackInfoYear = "";
		}
		
		parent.trackInfoShoutcast = "";
		parent.trackInfoDescription = item.getGenre();
		
		Audio66375.resetTrackInfoScroll(parent);
		parent.showingTrackInfo = true;
		// The task is cleared only after the fields and flag are set, just before dialog 2 opens.
		Audio66375.clearTrackInfoTask(parent);
		
		parent.showDialog(2);
	}
	
	private final Audio66375 parent;
	private final AudioItem item;
}
