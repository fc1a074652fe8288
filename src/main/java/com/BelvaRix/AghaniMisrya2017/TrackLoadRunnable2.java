package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadRunnable2 implements Runnable {
    final Audio66501 activity;
    final AudioItem item;
    final LoadedTrack info;

    TrackLoadRunnable2(final Audio66501 activity, final AudioItem item, final LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    /**
     * Removes dialog 3 and fills and resets the track info before dialog 2 opens, so the dialog
     * shows this item. The item's uri is set as the track title last.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUri());
    }
}
