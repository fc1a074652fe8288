/*
 * Shows loaded track info on an Audio66517 activity through its static helpers: it removes dialog
 * 3, applies loadResult, resets the info state, sets showingTrackInfo, opens dialog 2, and finally
 * updates the title from the item's key.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackLoadRunnableTwo implements Runnable {
    final AudioItem item;
    final LoadedTrack loadResult;
    final Audio66517 activity;

    TrackLoadRunnableTwo(Audio66517 activity, AudioItem item, LoadedTrack loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio66517.applyLoadedTrack(this.activity, this.item, this.loadResult);
        // This runs after applyLoadedTrack, so any field both of them touch ends up with the
        // reset's value.
        Audio66517.resetTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio66517.updateTrackTitle(this.activity, this.item.getKey());
    }
}
