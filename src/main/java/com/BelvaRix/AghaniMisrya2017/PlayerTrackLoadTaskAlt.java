/*
 * Opens the track-info dialog of Audio66623 without metadata: it clears the pending item and
 * metadataTask and closes dialog 3. Only the item's title and genre are filled, the rest left
 * empty, before dialog 2 is shown at the top.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerTrackLoadTaskAlt implements Runnable {
    final Audio66623 screen;
    final AudioItem item;

    PlayerTrackLoadTaskAlt(Audio66623 audio66528, AudioItem audioItem) {
        screen = audio66528;
        item = audioItem;
    }

    @Override
    public final void run() {
        screen.removeDialog(3);
        screen.pendingItem = null;
        screen.metadataTask = null;
        screen.trackInfoTitle = item.getTitle();
        screen.trackInfoArtist = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoYear = "";
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getGenre();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
    }
}
