/*
 * Applies user drags of the seek bar on Audio66623. Changes made by code, or while no audio
 * service is connected, are ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66623 screen;

    PlayerSeekBarListener(Audio66623 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && screen.audioService != null) {
            // The player seeks only when isPlayingPlaylist() is true; otherwise only the time
            // label follows the thumb.
            if (screen.isPlayingPlaylist()) {
                screen.audioService.seekTo(progress);
            }
            // The progress value is formatted as a time, so it must be in the units TimeFormatter
            // expects.
            screen.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
