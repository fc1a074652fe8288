package com.BelvaRix.AghaniMisrya2017;

import android.os.Handler;

/**
 * Makes the current time blink while playback is paused: runs the activity's blink runnable
 * (which flips the time view's visibility) every half second between startBlinking and
 * stopBlinking. The caller shows the time again after stopBlinking.
 */
final class ProgressController implements Runnable {
    private final Handler handler = new Handler();
    private final Runnable blink;
    private boolean blinking;

    ProgressController(Runnable blink) {
        this.blink = blink;
    }

    void startBlinking() {
        if (!blinking) {
            blinking = true;
            handler.postDelayed(this, 500L);
        }
    }

    void stopBlinking() {
        blinking = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (blinking) {
            blink.run();
            handler.postDelayed(this, 500L);
        }
    }
}
