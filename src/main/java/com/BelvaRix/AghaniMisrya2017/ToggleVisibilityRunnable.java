package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {

    ToggleVisibilityRunnable(Audio66637 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips autoRefresh. True shows the time view and false hides it, so repeated runs
     * alternate.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.autoRefresh) activity.currentTimeView.setVisibility(View.VISIBLE); else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.autoRefresh = !activity.autoRefresh;
        }
    }

    private final Audio66637 activity;
}
