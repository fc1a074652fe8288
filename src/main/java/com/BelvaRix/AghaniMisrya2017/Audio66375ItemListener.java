/*
 * Relays a track load result for one fixed item; a successful load is passed with that item to
 * Audio66375.deliverTrackInfo.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66375ItemListener implements TrackLoadListener2 {
	
	Audio66375ItemListener(Audio66375 parent, AudioItem item) {
		this.parent = parent;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack source) {
		Audio66375.deliverTrackInfo(parent, item, source);
	}
	
	@Override
	public final void onError(String html, int result) {
		
		// Codes -3 and -1 store the html in parent.lastBadHtml; any other error code is ignored.
		switch(result) {
		case -3:
		case -1:
			parent.lastBadHtml = html;
			break;
		default:
			break;
		}
	}
	
	private final Audio66375 parent;
	private final AudioItem item;
}
