/*
 * Receives a track load result for one item. A loaded track goes with the item to showTrackInfo.
 * An error with code -3 or -1 stores its html in lastBad7Html, and other codes are dropped.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackCallback implements TrackLoadListener2 {

    final Audio66582 player;
    final AudioItem item;

    TrackCallback(Audio66582 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onError(String html, int result) {
        switch (result) {
            case -3:
            case -1:
                this.player.lastBad7Html = html;
                break;
            default:
                break;
        }
    }

    public final void onTrackLoaded(LoadedTrack track) {
        this.player.showTrackInfo(this.item, track);
    }
}
