package com.BelvaRix.AghaniMisrya2017;

final class Audio66375LoadRunnable implements Runnable {
	
	Audio66375LoadRunnable(Audio66375 parent, AudioItem item, LoadedTrack source) {
		this.parent = parent;
		this.item = item;
		this.source = source;
	}
	
	/**
	 * Closes dialog 3 and applies the loaded track before dialog 2 opens. The title comes from the
	 * file name (the uri), not from getTitle.
	 */
	public final void run() {
		parent.removeDialog(3);
		
		Audio66375.setTrackInfo(parent, item, source);
		
		Audio66375.resetTrackInfoScroll(parent);
		parent.showingTrackInfo = true;
		parent.showDialog(2);
		
		parent.setTrackTitle(item.getUri());
	}
	
	private final Audio66375 parent;
	private final AudioItem item;
	private final LoadedTrack source;
}
