/*
 * Decides once per instance whether home-as-up navigation applies, and caches that answer.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;

public final class HomeUpChecker {
    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String keyState) {
        // Only the first call is evaluated; later calls return the cached value, even for another
        // activity or keyState.
        if (!this.homeAsUpChecked) {
            new StringBuilder("shouldUseHomeAsUp called from ").append(activity);
            // True unless keyState is exactly "none" and the activity has no parent activity name;
            // a null keyState counts as not "none".
            this.homeAsUp = !"none".equals(keyState) || ActionBarHelper.getParentActivityName(activity) != null;
            this.homeAsUpChecked = true;
        }
        return this.homeAsUp;
    }
}
