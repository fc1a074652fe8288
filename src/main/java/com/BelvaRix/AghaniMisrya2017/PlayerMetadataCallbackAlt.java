/*
 * Same handling of a metadata result as on Audio66522, but for Audio66623: closes dialog 3, fills
 * the track-info fields from the item and result, clears metadataTask and then shows dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerMetadataCallbackAlt implements TrackInfoCallback6 {
    final Audio66623 screen;
    final AudioItem item;

    PlayerMetadataCallbackAlt(Audio66623 audio66528, AudioItem audioItem) {
        screen = audio66528;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        screen.removeDialog(3);
        screen.pendingItem = null;
        screen.trackInfoTitle = item.getTitle();
        // A null result yields empty artist, album and year, while the title and description still
        // come from the item.
        if (trackInfo2 != null) {
            screen.trackInfoArtist = trackInfo2.getArtist();
            screen.trackInfoAlbum = trackInfo2.getAlbum();
            screen.trackInfoYear = trackInfo2.getYear();
        } else {
            screen.trackInfoArtist = "";
            screen.trackInfoAlbum = "";
            screen.trackInfoYear = "";
        }
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getGenre();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.metadataTask = null;
        screen.showDialog(2);
    }
}
