/*
 * Listens for a track load on Audio66623 for one item fixed at construction. A successful load is
 * passed with that item to showTrackInfo; errors only record content.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerStreamListenerAlt implements TrackLoadListener2 {
    final Audio66623 screen;
    final AudioItem item;

    PlayerStreamListenerAlt(Audio66623 audio66528, AudioItem audioItem) {
        screen = audio66528;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        // The screen gets both the original item and the loaded track, so it can use either one's
        // data.
        screen.showTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String content, int code) {
        // Only codes -3 and -1 store the content in lastBad7Html; all others are ignored.
        switch (code) {
            case -3:
            case -1:
                screen.lastBad7Html = content;
                return;
            default:
                return;
        }
    }
}
