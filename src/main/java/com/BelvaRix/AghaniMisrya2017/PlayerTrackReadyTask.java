package com.BelvaRix.AghaniMisrya2017;

/**
 * Applies loaded track info, shows dialog 2, then sets the title from the item path.
 */
final class PlayerTrackReadyTask implements Runnable {
    final Audio66528 screen;
    final AudioItem item;
    final LoadedTrack track;

    PlayerTrackReadyTask(Audio66528 audio66528, AudioItem audioItem, LoadedTrack loadedTrack) {
        screen = audio66528;
        item = audioItem;
        track = loadedTrack;
    }

    @Override
    public final void run() {
        screen.removeDialog(3);
        // Fields must be applied before updateTrackInfoViews reads them.
        screen.applyTrackInfo(item, track);
        screen.updateTrackInfoViews();
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        screen.setTrackTitle(item.getUri());
    }
}
