/*
 * Lets a user drag on the seek bar of an Audio66501 screen to seek the player and update the time
 * label.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio66501 activity;

    ProgressSeekListener2(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic progress updates are ignored, so the periodic refresh does not trigger
        // seeks.
        if(fromUser && activity.audioService != null) {
            // Seeks only when the service plays this screen's playlist; the label follows the drag
            // either way.
            if(activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
