package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback2 implements TrackInfoCallback6 {

    final Audio66582 player;
    final AudioItem item;

    TrackInfoCallback2(Audio66582 paramAudio, AudioItem paramAudioItem) {
        this.player = paramAudio;
        this.item = paramAudioItem;
    }

    /**
     * Every field is filled before showDialog(2), so the dialog shows this item. The shoutcast
     * field is always cleared.
     */
    public final void onTrackInfo(TrackInfo2 paramTrackInfo) {
        this.player.removeDialog(3);
        this.player.trackInfoItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // Null info still opens the dialog, with artist, album and year blank rather than left
        // over from the last track.
        if (paramTrackInfo != null) {
            this.player.trackInfoArtist = paramTrackInfo.getArtist();
            this.player.trackInfoAlbum = paramTrackInfo.getAlbum();
            this.player.trackInfoYear = paramTrackInfo.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.trackInfoTaskRef = null;
        this.player.showDialog(2);
    }
}
