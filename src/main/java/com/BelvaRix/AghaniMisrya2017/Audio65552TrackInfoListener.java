/*
 * Fills the parent's track-info fields when details for one item arrive and then opens dialog 2.
 * Title and description always come from the item; artist, album and year come from the callback's
 * track.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio65552TrackInfoListener implements TrackInfoCallback6 {
	
	Audio65552TrackInfoListener(Audio65552 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo2 track) {
		parent.removeDialog(3);
		parent.pendingItem = null;
		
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
		
		// The scroll is reset before showingTrackInfo is set and before dialog 2 opens.
		parent.trackInfoScrollY = 0;
		parent.showingTrackInfo = true;
		// activeTask is cleared here only after the fields are set, while
		// Audio65552ShowTrackRunnable clears it before setting them.
		parent.activeTask = null;
		
		parent.showDialog(2);
	}
	
	private final Audio65552 parent;
	private final AudioItem item;
}
