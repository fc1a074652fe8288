package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollToEndRunnableTwo implements Runnable {
    final Audio66515 activity;
    final ScrollView scrollView;

    ScrollToEndRunnableTwo(Audio66515 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the vertical scroll to the activity's trackInfoScrollY; x is always 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
