package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {

    ToggleVisibilityRunnable(Audio66637 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips busy. True shows the time view and false hides it, so repeated runs
     * alternate.
     */
    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.busy) activity.timeCurrent.setVisibility(View.VISIBLE); else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            activity.busy = !activity.busy;
        }
    }

    private final Audio66637 activity;
}
