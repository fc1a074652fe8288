package com.BelvaRix.AghaniMisrya2017;

final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio66582 player;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio66582 paramAudio, AudioItem paramAudioItem) {
        this.player = paramAudio;
        this.item = paramAudioItem;
    }

    /**
     * Shows the info dialog with only title and location. The other fields are blanked so earlier
     * values do not carry over.
     */
    public final void run() {
        this.player.removeDialog(3);
        Audio66582.access$5000(this.player);
        Audio66582.access$5300(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoLocation = this.item.getUri();
        Audio66582.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
