/*
 * Applies user drags of the seek bar. The service seeks only when isPlayingHere holds, the time
 * label tracks the thumb in every user drag, and progress set by code is ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2 implements SeekBar.OnSeekBarChangeListener {

    ProgressSeekListenerAlt2(Audio66641 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingHere()) {
                activity.audioService.seekTo(progress);
            }
            // The same progress value feeds seekTo and the label, so the bar shares the service's
            // position units.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio66641 activity;
}
