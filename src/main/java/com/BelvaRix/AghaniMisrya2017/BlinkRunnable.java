package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio66376 player;

    BlinkRunnable(final Audio66376 player) {
        this.player = player;
    }

    /**
     * Each run toggles the current-time view, using cacheBindRequested as the blink phase. Nothing here
     * reschedules it.
     */
    @Override
    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.cacheBindRequested) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.cacheBindRequested = !player.cacheBindRequested;
        }
    }
}
