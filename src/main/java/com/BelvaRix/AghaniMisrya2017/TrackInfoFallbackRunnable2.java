/*
 * Opens the track-info dialog for one item with only its title and genre filled in.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoFallbackRunnable2 implements Runnable {
    final Audio66501 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable2(final Audio66501 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Clears the load state so a later request starts fresh.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Fields not known from the item are emptied, so stale values from an earlier track are
        // not shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getGenre();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
