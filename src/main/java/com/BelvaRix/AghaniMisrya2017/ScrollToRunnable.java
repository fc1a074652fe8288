/*
 * Scrolls the given ScrollView to x 0 and to the player's trackInfoScrollY, which is read when run
 * rather than when constructed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

    final Audio66582 player;
    final ScrollView scrollView;

    ScrollToRunnable(Audio66582 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
