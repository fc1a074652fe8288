/*
 * Scrolls the given view to the screen's saved trackInfoScrollY, keeping x at 0. The offset is
 * read when run, not when built.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable {
    final Audio66522 screen;
    final ScrollView scrollView;

    ScrollRestorer(Audio66522 audio66522, ScrollView view) {
        screen = audio66522;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, screen.trackInfoScrollY);
    }
}
