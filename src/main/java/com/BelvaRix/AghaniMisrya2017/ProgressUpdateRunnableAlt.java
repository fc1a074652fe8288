/*
 * Refreshes the seek bar and current-time label from the service position. It posts
 * activity.progressRunnable again after 1000 ms while playback runs, so updates continue once a
 * second.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnableAlt implements Runnable {

    ProgressUpdateRunnableAlt(Audio66641 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) if (activity.seekBar != null) {
            int curPosition = activity.audioService.getPosition();
            // A position of -1 goes to the bar unchanged, while the label shows 0:00 instead of a
            // formatted time.
            if (curPosition != -1) {
                activity.seekBar.setProgress(curPosition);
                activity.setCurrentTime(TimeFormatter.format(curPosition));
            } else {
                activity.seekBar.setProgress(curPosition);
                activity.setCurrentTime("0:00");
            }
            // Once the service stops playing, the loop ends because nothing reposts the runnable.
            if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        } else {
            Audio66641.isEnabled();
        }
    }

    private final Audio66641 activity;
}
