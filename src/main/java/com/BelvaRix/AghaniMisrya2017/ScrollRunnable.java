/*
 * Restores the track-info dialog's saved vertical scroll.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio66501 activity;
    final ScrollView scrollView;

    ScrollRunnable(final Audio66501 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; horizontal is reset to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
