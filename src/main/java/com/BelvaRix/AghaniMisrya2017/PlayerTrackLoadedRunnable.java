package com.BelvaRix.AghaniMisrya2017;

/**
 * Runnable that shows track metadata
 */
final class PlayerTrackLoadedRunnable implements Runnable {
    final Audio66376 player;
    final AudioItem item;
    final LoadedTrack info;

    // Constructor with callback

    PlayerTrackLoadedRunnable(final Audio66376 player, final AudioItem item,
                              final LoadedTrack info) {
        this.player = player;
        this.item = item;
        this.info = info;
    }

    // Runnable implementation

    @Override
    public final void run() {
        // Dialog 3 is the loading dialog, dialog 2 the track info dialog
        player.removeDialog(3);
        // The views are filled and the flag is set before dialog 2 opens. The item's URI is
        // set as the track title only after the dialog is shown.
        player.setTrackInfo(this.item, this.info);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.setTrackTitle(this.item.getUri());
    }
}
