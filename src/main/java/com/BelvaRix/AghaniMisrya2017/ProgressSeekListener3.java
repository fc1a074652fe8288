/*
 * Handles user drags on an Audio66582 seek bar. It seeks the service only when isPlayingPlaylist
 * holds, and in either case shows the new progress as the current time. Changes made by code, or
 * made while no service is bound, are ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio66582 player;

    ProgressSeekListener3(Audio66582 player) {
        this.player = player;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((fromUser) && (this.player.audioService != null)) {
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
