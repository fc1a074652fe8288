/*
 * Drives the seek bar and time label of Audio66528 from getCurrentPosition(), showing "0:00" for
 * -1. The next tick is posted via progressRunnable one second later, but only while playing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressTickerAlt implements Runnable {
    final Audio66528 screen;

    ProgressTickerAlt(Audio66528 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void run() {
        if (screen.audioService != null) {
            if (screen.seekBar != null) {
                int position = screen.audioService.getCurrentPosition();
                if (position != -1) {
                    screen.seekBar.setProgress(position);
                    // Positions other than -1 are formatted with Audio66528.formatTime.
                    screen.setCurrentTime(Audio66528.formatTime(position));
                } else {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime("0:00");
                }
                if (screen.audioService.isPlaying()) {
                    screen.seekBar.postDelayed(screen.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar no tick is scheduled; the player state is refreshed instead.
                screen.refreshPlayerState();
            }
        }
    }
}
