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
     * shows this item. Caching is requested last.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.resetTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.requestCache(item.getUri());
    }
}
