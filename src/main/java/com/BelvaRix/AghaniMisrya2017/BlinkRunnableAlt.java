/*
 * Each run flips timeCurrentView between visible (0) and invisible (4), using scrolling as the
 * phase. It does nothing while the view is null.
 */
package com.BelvaRix.AghaniMisrya2017;

final class BlinkRunnableAlt implements Runnable {

    final Audio66583 player;

    BlinkRunnableAlt(Audio66583 player) {
        this.player = player;
    }

    public final void run() {
        if (this.player.timeCurrentView != null) {
            if (this.player.scrolling) {
                this.player.timeCurrentView.setVisibility(0);
            } else {
                this.player.timeCurrentView.setVisibility(4);
            }
            this.player.scrolling = (!this.player.scrolling);
        }
    }
}
