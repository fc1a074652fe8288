package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadRunnableB implements Runnable {
    final Audio66522 activity;
    final AudioItem item;
    final LoadedTrack info;

    TrackLoadRunnableB(final Audio66522 activity, final AudioItem item, final LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    /**
     * Removes dialog 3 and fills and resets the track info before dialog 2 opens, so the dialog
     * shows this item. The track title is set to the item's URI last.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.postTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUri());
    }
}
