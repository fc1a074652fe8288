/*
 * Copies the bound service's position into the seek bar and time label. It reposts
 * player.seekUpdater 1000 ms later only while the service reports playing, so updates stop once
 * playback stops.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnable implements Runnable {
    final Audio66376 player;

    // Constructor

    ProgressUpdateRunnable(final Audio66376 player) {
        this.player = player;
    }

    // Run

    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                final int position = player.audioService.getPosition();
                // A position of -1 shows as 0:00. The bar still receives -1, which it clamps to
                // its minimum.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.seekUpdater, 1000);
                }
            } else {
                Audio66376.isInitialized();
            }
        }
    }
}
