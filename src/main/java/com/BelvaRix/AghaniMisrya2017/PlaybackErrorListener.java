/*
 * Passes a loaded track, with the item given at construction, to activity.postTrackInfo. On error
 * it keeps the returned HTML only for codes -1 and -3.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlaybackErrorListener implements TrackLoadListener2 {

    PlaybackErrorListener(Audio66637 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackLoaded(LoadedTrack track) {
        activity.postTrackInfo(item, track);
    }

    public final void onError(String html, int tryNext) {
        // Any other code drops the HTML and leaves lastBadHtml unchanged.
        switch (tryNext) {
            default:
                break;

            case -1:
            case -3:
                activity.lastBadHtml = html;
                break;
        }
    }

    private final Audio66637 activity;
    private final AudioItem item;
}
