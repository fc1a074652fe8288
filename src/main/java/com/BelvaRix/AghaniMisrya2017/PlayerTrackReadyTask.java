/*
 * Runs on Audio66623 once a track has loaded. It closes dialog 3 and fills the track-info fields
 * from the item and loaded track. It then resets the scroll and shows dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlayerTrackReadyTask implements Runnable {
    final Audio66623 screen;
    final AudioItem item;
    final LoadedTrack track;

    PlayerTrackReadyTask(Audio66623 audio66528, AudioItem audioItem, LoadedTrack loadedTrack) {
        screen = audio66528;
        item = audioItem;
        track = loadedTrack;
    }

    @Override
    public final void run() {
        screen.removeDialog(3);
        // Fields must be applied before the dialog reads them.
        screen.setTrackInfoFields(item, track);
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        // The title is set after the dialog opens, and from the item's URI rather than its title.
        screen.setTrackTitle(item.getUri());
    }
}
