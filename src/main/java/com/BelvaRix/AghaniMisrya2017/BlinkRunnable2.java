/*
 * Toggles the activity's current-time view between visible (0) and invisible (4) on each run, so
 * posting it repeatedly makes the view blink; unusedFlag holds which state comes next.
 */
package com.BelvaRix.AghaniMisrya2017;

final class BlinkRunnable2 implements Runnable {
    final Audio66515 activity;

    BlinkRunnable2(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no time view, nothing happens and the flag is not flipped either.
        if (this.activity.timeCurrentView != null) {
            // Toggle the time view's visibility so that it blinks
            if (this.activity.unusedFlag) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            this.activity.unusedFlag = !this.activity.unusedFlag;
        }
    }
}
