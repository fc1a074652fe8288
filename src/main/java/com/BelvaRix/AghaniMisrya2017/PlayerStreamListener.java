/*
 * Listens for a track load on Audio66522: a loaded track is shown as track info for the item given
 * at construction.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerStreamListener implements TrackLoadListener2 {
    final Audio66522 screen;
    final AudioItem item;

    PlayerStreamListener(Audio66522 audio66522, AudioItem audioItem) {
        screen = audio66522;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        screen.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String content, int code) {
        // Codes -3 and -1 keep the returned content in lastHtml; any other error code is dropped
        // with no message.
        switch (code) {
            case -3:
            case -1:
                screen.lastHtml = content;
                return;
            default:
                return;
        }
    }
}
