package com.BelvaRix.AghaniMisrya2017;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio66582 player;

    ProgressSeekListener3(Audio66582 paramAudio) {
        this.player = paramAudio;
    }

    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags act. Progress set in code arrives with fromUser false and is ignored
        // here.
        if ((paramBoolean) && (this.player.audioService != null)) {
            // The time label follows the thumb even while another playlist plays, but only this
            // playlist's playback is seeked.
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(paramInt);
            }
            this.player.setCurrentTime(TimeFormatter.format(paramInt));
        }
    }

    public final void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    public final void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
