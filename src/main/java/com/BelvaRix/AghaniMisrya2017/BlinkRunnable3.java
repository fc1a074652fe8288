package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run.
 */
final class BlinkRunnable3 implements Runnable {
    final Audio66501 activity;

    BlinkRunnable3(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag holds the next phase: true shows the view, then flips, so consecutive runs
            // alternate.
            if (activity.handlerUnused) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.handlerUnused = !activity.handlerUnused;
        }
    }
}
