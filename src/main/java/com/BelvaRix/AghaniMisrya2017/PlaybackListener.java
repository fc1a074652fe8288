/*
 * Receives a track load result for one item on an Audio66501 screen.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlaybackListener implements TrackLoadListener2 {
    final Audio66501 activity;
    final AudioItem item;

    PlaybackListener(final Audio66501 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack info) {
        // The item captured at construction is passed on, not one from the result.
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(final String html, final int error) {
        // Only codes -3 and -1 keep the returned html; any other code is ignored.
        switch (error) {
            case -3:
            case -1:
                activity.lastHtml = html;
                break;
        }
    }
}
