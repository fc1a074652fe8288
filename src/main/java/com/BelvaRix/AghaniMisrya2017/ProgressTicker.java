/*
 * Updates the seek bar and time label of Audio66522 from the player position, once per run. A
 * position of -1 is shown as "0:00". While playing, the screen's progressUpdater is posted again
 * after one second, so updates stop when playback does.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressTicker implements Runnable {
    final Audio66522 screen;

    ProgressTicker(Audio66522 audio66522) {
        screen = audio66522;
    }

    @Override
    public final void run() {
        if (screen.audioService != null) {
            if (screen.seekBar != null) {
                int position = screen.audioService.getPosition();
                if (position != -1) {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // The -1 is passed to the seek bar unchanged; ProgressBar clamps it to its
                    // minimum.
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime("0:00");
                }
                if (screen.audioService.isPlaying()) {
                    // If playback has stopped nothing is posted, so something else must post
                    // progressUpdater again to resume the updates.
                    screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
                }
            } else {
                Audio66522.isFirstLaunch();
            }
        }
    }
}
