package com.BelvaRix.AghaniMisrya2017;

/**
 * View track info callback object
 */
final class TrackMetadataCallback implements TrackInfoCallback6 {
    final Audio66376 player;
    final AudioItem item;

    // Constructor with callback

    TrackMetadataCallback(final Audio66376 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    // Track info ready

    @Override
    public final void onTrackInfo(final TrackInfo2 metaData) {
        // Dialog 3 is the loading dialog, dialog 2 the track info dialog
        player.removeDialog(3);
        player.pendingTrack = null;
        player.trackInfoTitle = this.item.getTitle();
        // Null metadata still opens the dialog, with artist, album and year blank.
        if (metaData != null) {
            player.trackInfoArtist = metaData.getArtist();
            player.trackInfoAlbum = metaData.getAlbum();
            player.trackInfoYear = metaData.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = this.item.getGenre();
        // Every field is assigned before showDialog, so the dialog opens showing this
        // item.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.metadataTask = null;
        player.showDialog(2);
    }
}
