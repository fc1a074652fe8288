/*
 * Copies the audio service's position into the seek bar and time label, and reposts itself every
 * second while playing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio66501 activity;

    ProgressUpdateRunnable4(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // A position of -1 means none is known: the bar gets -1 and the label reads 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // Not reposting once playback stops ends the refresh loop until something posts it
                // again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                // With no seek bar, only the static flag is read.
                Audio66501.isFirstLaunch();
            }
        }
    }
}
