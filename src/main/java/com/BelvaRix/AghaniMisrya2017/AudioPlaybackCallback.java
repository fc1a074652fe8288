package com.BelvaRix.AghaniMisrya2017;

final class AudioPlaybackCallback implements TrackLoadListener2 {

	final Audio66519 activity;
	final AudioItem item;

	AudioPlaybackCallback(Audio66519 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onPlaybackResult(LoadedTrack track) {
		Audio66519.showTrackInfo(activity, item, track);
	}

	@Override
	public final void onPlaybackError(String item, int error) {
		String errMsg = "onError: " + error + " for: " + item;
		// Codes -3 and -1 record the failing item in lastErrorItem; every other code is ignored.
		switch (error) {
		case -3:
		case -1:
			activity.lastErrorItem = item;
			break;

		default:
			break;
		}
	}
}
