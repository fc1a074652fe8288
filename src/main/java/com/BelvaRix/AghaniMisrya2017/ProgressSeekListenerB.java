/*
 * Lets a user drag on the seek bar of an Audio66522 screen to seek the player and update the time
 * label.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio66522 activity;

    ProgressSeekListenerB(final Audio66522 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags act, so progress set by code never loops back into a seek.
        if(fromUser && activity.audioService != null) {
            // The time label still follows the drag when another playlist is playing.
            if(activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
