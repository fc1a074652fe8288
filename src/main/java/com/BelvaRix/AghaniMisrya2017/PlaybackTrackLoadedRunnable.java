package com.BelvaRix.AghaniMisrya2017;

/**
 * Runnable that shows track metadata
 */
final class PlaybackTrackLoadedRunnable implements Runnable {
    final Audio66377 playback;
    final AudioItem item;
    final LoadedTrack info;

    // Constructor with callback

    PlaybackTrackLoadedRunnable(final Audio66377 playback, final AudioItem item,
                                final LoadedTrack info) {
        this.playback = playback;
        this.item = item;
        this.info = info;
    }

    // Runnable implementation

    @Override
    public final void run() {
        // Dialog 3 is the loading dialog, dialog 2 the track info dialog
        playback.removeDialog(3);
        // The views are filled and the flag is set before dialog 2 opens. The metadata URL is
        // loaded only after the dialog is shown.
        playback.showMetadata(this.item, this.info);
        playback.resetTrackInfo();
        playback.showingTrackInfo = true;
        playback.showDialog(2);
        playback.loadMetadataUrl(this.item.getUrl());
    }
}
