/*
 * Scrolls the given view to the activity's saved vertical offset trackInfoScrollY, always with
 * horizontal offset 0.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    ScrollRunnable2(Audio66637 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio66637 activity;
    private final ScrollView scrollView;
}
