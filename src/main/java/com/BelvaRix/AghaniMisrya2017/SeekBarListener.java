/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the current-time
 * label in step with the drag.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio65552 audioActivity;

    SeekBarListener(Audio65552 audio65552) {
        this.audioActivity = audio65552;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as ProgressUpdater calling setProgress, are ignored here, so
        // they never trigger a seek.
        if (!fromUser || this.audioActivity.audioService == null) {
            return;
        }
        if (this.audioActivity.isPlayingThisPlaylist()) {
            this.audioActivity.audioService.seekTo(progress);
        }
        // The label follows the drag even when another playlist is playing and no seek happens.
        this.audioActivity.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
