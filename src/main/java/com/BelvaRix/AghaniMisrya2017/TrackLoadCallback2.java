/*
 * Forwards a loaded track for its item to the activity's postTrackInfo. On error code -1 or -3, it
 * records the failing key in lastBadHtml; other codes are ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadCallback2 implements TrackLoadListener2 {
    final AudioItem item;
    final Audio66515 activity;

    TrackLoadCallback2(Audio66515 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        this.activity.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String key, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                // Only the latest such key is kept; each matching error overwrites it.
                this.activity.lastBadHtml = key;
                break;
            default:
                break;
        }
    }
}
