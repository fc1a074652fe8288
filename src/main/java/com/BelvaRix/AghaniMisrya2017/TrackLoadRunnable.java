/*
 * Shows loaded track info for an item: it closes dialog 3, lets applyTrackInfo fill the fields
 * from loadResult, resets the scroll to the top, sets showingTrackInfo, and opens dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio66515 activity;

    TrackLoadRunnable(Audio66515 activity, AudioItem item, LoadedTrack loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyTrackInfo(this.item, this.loadResult);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The title text is set after the dialog opens, from the item's URI, not from its title.
        this.activity.setTrackTitleText(this.item.getUri());
    }
}
