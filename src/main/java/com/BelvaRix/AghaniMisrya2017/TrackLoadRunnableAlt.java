/*
 * Shows details of a loaded track. It closes dialog 3, has applyTrackInfo fill the fields from
 * item and track, resets the scroll offset and marks the info as showing. It then opens dialog 2
 * and shows a toast with the item's URI.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadRunnableAlt implements Runnable {

    private final Audio66641 activity;
    private final AudioItem item;
    private final LoadedTrack track;

    TrackLoadRunnableAlt(Audio66641 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;

    }

    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackInfo(item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.showToast(item.getUri());
    }
}
