/*
 * Turns user drags into playback changes once the service is bound. The service seeks only when
 * isPlayingPlaylist holds, but the current-time label is updated either way through TimeFormatter.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

/**
 * Seek bar change listener
 */
final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66376 player;

    // Constructor

    PlayerSeekListener(final Audio66376 player) {
        this.player = player;
    }

    // Progress changed

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress, final boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are skipped, so progress
        // polling does not feed back into seekTo.
        if (fromUser) {
            if (player.audioService != null) {
                if (player.isPlayingPlaylist()) {
                    player.audioService.seekTo(progress);
                }
                player.setTimeCurrent(TimeFormatter.format(progress));
            }
        }
    }

    // Not used

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
