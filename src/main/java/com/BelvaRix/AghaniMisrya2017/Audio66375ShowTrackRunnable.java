/*
 * Shows info for an item without loaded details: closes dialog 3, runs both clear helpers, fills
 * the title and description from the item with the other fields empty, resets the scroll and opens
 * dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66375ShowTrackRunnable implements Runnable {
	
	Audio66375ShowTrackRunnable(Audio66375 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	public final void run() {
		parent.removeDialog(3);
		Audio66375.clearPendingTrackInfo(parent);
		Audio66375.clearTrackInfoTask(parent);
		
		parent.trackInfoTitle = item.getTitle();
		parent.trackInfoArtist = "";
		parent.trackInfoAlbum = "";
		parent.trackInfoYear = "";
		parent.trackInfoShoutcast = "";
		parent.trackInfoDescription = item.getGenre();
		
		Audio66375.resetTrackInfoScroll(parent);
		parent.showingTrackInfo = true;
		parent.showDialog(2);
	}
	
	private final Audio66375 parent;
	private final AudioItem item;
}
