package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

/**
 * Scroll to saved position runnable
 */
final class ScrollToPositionRunnable implements Runnable {
    final Audio66376 player;
    final ScrollView scrollView;

    // Constructor with callback

    ScrollToPositionRunnable(final Audio66376 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    // Restore scroll position

    @Override
    public final void run() {
        // Only the vertical offset is restored; x is always 0.
        this.scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
