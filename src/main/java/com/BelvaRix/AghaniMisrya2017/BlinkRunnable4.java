/*
 * Toggles currentTimeView between visible (0) and invisible (4) on each run, with extraFlag as the
 * phase. Nothing is done while the view is null.
 */
package com.BelvaRix.AghaniMisrya2017;

final class BlinkRunnable4 implements Runnable {

    final Audio66582 player;

    BlinkRunnable4(Audio66582 player) {
        this.player = player;
    }

    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.extraFlag) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.extraFlag = (!this.player.extraFlag);
        }
    }
}
