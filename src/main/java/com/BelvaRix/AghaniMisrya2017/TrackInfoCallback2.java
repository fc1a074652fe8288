/*
 * Fills the Audio66582 track-info fields for one item when its info arrives, then removes dialog 3
 * and shows dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback2 implements TrackInfoCallback6 {

    final Audio66582 player;
    final AudioItem item;

    TrackInfoCallback2(Audio66582 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 trackInfo) {
        this.player.removeDialog(3);
        this.player.trackInfoItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // A null trackInfo still opens the dialog, with empty artist, album and year; the title
        // and description come from the item either way.
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.getArtist();
            this.player.trackInfoAlbum = trackInfo.getAlbum();
            this.player.trackInfoYear = trackInfo.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        // Cleared only after the fields are set, so CancelTaskOnCancel finds no task to cancel
        // once dialog 2 is up.
        this.player.trackInfoTaskRef = null;
        this.player.showDialog(2);
    }
}
