/*
 * Shows info for an item without loaded details: closes dialog 3, clears the pending item and the
 * active task, fills the title and description from the item with the other fields empty, then
 * opens dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio65552ShowTrackRunnable implements Runnable {
	
	Audio65552ShowTrackRunnable(Audio65552 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	public final void run() {
		parent.removeDialog(3);
		parent.pendingItem = null;
		parent.activeTask = null;
		
		// These are assigned after both resets, so they are the values the dialog
		// reads.
		parent.trackInfoTitle = item.getTitle();
		parent.trackInfoArtist = "";
		parent.trackInfoAlbum = "";
		parent.trackInfoYear = "";
		parent.trackInfoShoutcast = "";
		parent.trackInfoDescription = item.getGenre();
		
		// Zero is the offset Audio65552ScrollRunnable applies, so the view starts at the top.
		parent.trackInfoScrollY = 0;
		parent.showingTrackInfo = true;
		parent.showDialog(2);
	}
	
	private final Audio65552 parent;
	private final AudioItem item;
}
