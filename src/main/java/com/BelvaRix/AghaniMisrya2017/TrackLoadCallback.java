/*
 * Receives load results for one AudioItem. A loaded track is handed to player.postTrackLoaded with
 * that item, and an error stores its URL in lastBad7Html only for codes -3 and -1.
 */
package com.BelvaRix.AghaniMisrya2017;

/**
 * View track info callback object
 */
final class TrackLoadCallback implements TrackLoadListener2 {
    final Audio66376 player;
    final AudioItem item;

    // Constructor with callback

    TrackLoadCallback(final Audio66376 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    // Track info ready

    @Override
    public final void onTrackLoaded(final LoadedTrack info) {
        this.player.postTrackLoaded(item, info);
    }

    // Error loading media

    @Override
    public final void onError(final String url, final int error) {
        switch (error) {
            case -3:
            case -1:
                player.lastBad7Html = url;
                break;
            // Any other error code is ignored and leaves lastBad7Html unchanged.
            default:
                break;
        }
    }
}
