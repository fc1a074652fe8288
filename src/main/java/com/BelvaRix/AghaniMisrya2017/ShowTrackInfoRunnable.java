package com.BelvaRix.AghaniMisrya2017;

/**
 * Runnable to show track info
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio66376 player;
    final AudioItem item;

    // Constructor with callback

    ShowTrackInfoRunnable(final Audio66376 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    // Show info view

    @Override
    public final void run() {
        // Dialog 3 is the loading dialog, dialog 2 the track info dialog
        player.removeDialog(3);
        player.pendingTrack = null;
        player.metadataTask = null;
        // Only the item's own title and genre are shown. Every metadata field is blanked.
        player.trackInfoTitle = this.item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = this.item.getGenre();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
