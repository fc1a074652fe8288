/*
 * Scrolls the view to the trackInfoScrollY of Audio66623 with x at 0, using the offset current at
 * run time.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollRestorerAlt implements Runnable {
    final Audio66623 screen;
    final ScrollView scrollView;

    ScrollRestorerAlt(Audio66623 audio66528, ScrollView view) {
        screen = audio66528;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, screen.trackInfoScrollY);
    }
}
