package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

/**
 * Toggles the current-time view of an Audio66522 screen on each run.
 */
final class BlinkRunnableB implements Runnable {
    final Audio66522 activity;

    BlinkRunnableB(final Audio66522 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // While true the view is shown; the flag then flips, so the next run hides it.
            if (activity.seekingTrack) {
            	activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
            	activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.seekingTrack = !activity.seekingTrack;
        }
    }
}
