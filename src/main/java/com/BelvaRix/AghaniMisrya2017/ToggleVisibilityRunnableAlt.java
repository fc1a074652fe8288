package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class ToggleVisibilityRunnableAlt implements Runnable {

    ToggleVisibilityRunnableAlt(Audio66641 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips pendingAction. True shows the time view and false hides it, so repeated runs
     * alternate.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingAction) activity.currentTimeView.setVisibility(View.VISIBLE); else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.pendingAction = !activity.pendingAction;
        }
    }

    private final Audio66641 activity;
}
