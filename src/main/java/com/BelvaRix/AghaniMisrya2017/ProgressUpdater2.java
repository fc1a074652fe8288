/*
 * Copies the service position into an Audio66582 seek bar and time label, then reposts
 * player.progressRunnable after 1000 ms while the service is playing. Once isPlaying is false, no
 * further post is made.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdater2 implements Runnable {

    final Audio66582 player;

    ProgressUpdater2(Audio66582 player) {
        this.player = player;
    }

    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int i = this.player.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (i != -1) {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime(TimeFormatter.format(i));
                } else {
                    this.player.seekBar.setProgress(i);
                    this.player.setCurrentTime("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressRunnable, 1000L);
                }
            } else {
                Audio66582.isSeekBarTracked();
            }
        }
    }
}
