package com.BelvaRix.AghaniMisrya2017;

final class AudioPlaybackCallback implements TrackLoadListener2 {

	final Audio66510 activity;
	final AudioItem item;

	AudioPlaybackCallback(Audio66510 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		activity.postMetadata(item, track);
	}

	@Override
	public final void onError(String item, int error) {
		// Codes -3 and -1 record the failing item in lastBad7Html; every other code is ignored.
		switch (error) {
		case -3:
		case -1:
			activity.lastBad7Html = item;
			break;

		default:
			break;
		}
	}
}
