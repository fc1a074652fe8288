/*
 * A disabled banner network whose load and hide calls do nothing, while lifecycle events reach the
 * empty handlers it inherits from AdNetworkBase.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class FallbackNetworkSeven extends AdNetworkBase {
    @Override // com.BelvaRix.AghaniMisrya2017.AdNetworkBase
    protected final boolean isEnabled() {
        return false;
    }

    /**
     * Returns false for every container and placement, leaving the view tree unchanged.
     */
    @Override // com.BelvaRix.AghaniMisrya2017.AdNetworkBase
    public final boolean loadBanner(Activity activity, ViewGroup viewGroup, AdPlacement adPlacement) {
        return false;
    }

    @Override // com.BelvaRix.AghaniMisrya2017.AdNetworkBase
    protected final boolean hideBanner(Activity activity, View view) {
        return false;
    }

    /**
     * Type 0, so a search through AdViewFinder would match a view tagged Integer 0.
     */
    @Override // com.BelvaRix.AghaniMisrya2017.AdNetworkBase
    protected final int getAdType() {
        return 0;
    }
}
