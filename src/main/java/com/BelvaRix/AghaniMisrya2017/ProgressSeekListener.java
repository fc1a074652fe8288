/*
 * Reacts only to user drags of the seek bar: with a player service bound, it updates the time
 * label to the dragged position and, if the activity is playing its playlist, seeks the service
 * there.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66515 activity;

    ProgressSeekListener(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek is made.
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
