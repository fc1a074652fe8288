/*
 * Ends a pending track-info lookup without tag data: it drops dialog 3, forgets the pending item
 * and metadata task, resets the scroll to the top, and marks the info as showing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Audio66515 activity;

    TrackInfoFallbackRunnable(Audio66515 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Opens dialog 2 using only the item's title and description, with every tag field blank.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        // With metadataTask cleared, a later cancel listener finds no task to stop.
        this.activity.metadataTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Offset 0 opens the dialog at the top instead of at a previous track's scroll position.
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog, so the flag is already true when the dialog is shown.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
