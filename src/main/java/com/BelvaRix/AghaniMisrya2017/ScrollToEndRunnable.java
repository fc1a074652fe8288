package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Audio66510 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio66510 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the vertical scroll to the activity's trackInfoScrollY; x is always 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
