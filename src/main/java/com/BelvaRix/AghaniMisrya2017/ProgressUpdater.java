/*
 * Periodic task that copies the service's playback position into the seek bar and the current-time
 * label. It re-posts owner.progressRunnable every 1000 ms while the service is playing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdater implements Runnable {
    final Audio65552 owner;

    ProgressUpdater(Audio65552 audio65552) {
        this.owner = audio65552;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.audioService != null) {
            // A missing seek bar ends the run without re-posting, which stops the update loop.
            if (this.owner.seekBar == null) {
                Audio65552.isFirstLaunch();
                return;
            }
            int position = this.owner.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows 0:00 instead
            // of a formatted time.
            if (position != -1) {
                this.owner.seekBar.setProgress(position);
                this.owner.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.owner.seekBar.setProgress(position);
                this.owner.setCurrentTime("0:00");
            }
            // Once playback stops, the task is not re-posted, so updates stop until something
            // posts it again.
            if (this.owner.audioService.isPlaying()) {
                this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000L);
            }
        }
    }
}
