/*
 * Relays a track load result for one fixed item to the parent; a successful load goes to
 * postTrackInfo together with that item.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio65552ItemListener implements TrackLoadListener2 {
	
	Audio65552ItemListener(Audio65552 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack source) {
		parent.postTrackInfo(item, source);
	}
	
	@Override
	public final void onError(String html, int result) {
		
		// Only codes -3 and -1 keep the html in lastHtml; any other error code is dropped.
		switch(result) {
		case -3:
		case -1:
			parent.lastHtml = html;
			break;
		default:
			break;
		}
	}
	
	private final Audio65552 parent;
	private final AudioItem item;
}
