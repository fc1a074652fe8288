package com.BelvaRix.AghaniMisrya2017;

final class TrackReadyRunnable implements Runnable {

    final Audio66582 activity;
    final AudioItem item;
    final LoadedTrack track;

    TrackReadyRunnable(Audio66582 activity, AudioItem item, LoadedTrack track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog(2),
     * and the track title is set last from the item URI.
     */
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.track);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.setTrackTitle(this.item.getUri());
    }
}
