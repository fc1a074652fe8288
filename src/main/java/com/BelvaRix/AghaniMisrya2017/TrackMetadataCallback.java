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
    public final void onMetadata(final TrackInfo2 metaData) {
        // Dialog 3 is the loading dialog, dialog 2 the track info dialog
        player.removeDialog(3);
        player.clearTrackInfo();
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
        player.trackInfoGenre = this.item.getGenre();
        // Every field is assigned before updateTrackInfoViews, so the dialog opens showing this
        // item.
        player.resetTrackInfo();
        player.showingTrackInfo = true;
        player.updateTrackInfoViews();
        player.showDialog(2);
    }
}
