/*
 * Applies user drags of the seek bar while the service is bound. The position is sent to the
 * service only while this screen's playlist is playing, but the time label always follows the
 * thumb.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

/**
 * Seek bar change listener
 */
final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio66377 playback;

    // Constructor

    PlaybackSeekListener(final Audio66377 playback) {
        this.playback = playback;
    }

    // Progress changed

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress, final boolean fromUser) {
        // Calls made through setProgress report fromUser false and are skipped, so periodic
        // progress updates never seek the service.
        if (fromUser) {
            if (playback.audioService != null) {
                if (playback.isPlayingFromPlaylist()) {
                    playback.audioService.seekTo(progress);
                }
                playback.setCurrentTime(Audio66377.formatTime(progress));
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
