/*
 * Copies the bound service's playback position into the seek bar and time label. While the service
 * is playing, it re-posts the activity's seekUpdater one second later, so the display keeps
 * updating each second until playback stops.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio66515 activity;

    ProgressUpdateRunnable2(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTimeText("0:00");
                }
                // Once playback stops, no further update is scheduled from here.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            } else {
                Audio66515.isAutoStart();
            }
        }
    }
}
