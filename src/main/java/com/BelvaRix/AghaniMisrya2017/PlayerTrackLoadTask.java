/*
 * Opens the track-info dialog of Audio66522 with no metadata. It clears the pending item and task,
 * takes the title and genre from the item and leaves artist, album, year and shoutcast empty. It
 * then resets the scroll and shows dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerTrackLoadTask implements Runnable {
    final Audio66522 screen;
    final AudioItem item;

    PlayerTrackLoadTask(Audio66522 audio66522, AudioItem audioItem) {
        screen = audio66522;
        item = audioItem;
    }

    @Override
    public final void run() {
        screen.removeDialog(3);
        screen.pendingItem = null;
        screen.metadataTaskRunning = null;
        screen.trackInfoTitle = item.getTitle();
        screen.trackInfoArtist = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoYear = "";
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getGenre();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        // Shown last so the dialog reads the fields just set.
        screen.showDialog(2);
    }
}
