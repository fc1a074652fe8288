/*
 * Shows dialog 2 with only what the item provides. It removes dialog 3 and clears the pending task
 * and item, takes the title from the item, and blanks the artist, album, year and shoutcast
 * fields. It puts the URI in the description, resets the scroll offset and sets showingTrackInfo
 * before opening dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio66582 player;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio66582 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void run() {
        this.player.removeDialog(3);
        this.player.trackInfoItem = null;
        this.player.trackInfoTaskRef = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
