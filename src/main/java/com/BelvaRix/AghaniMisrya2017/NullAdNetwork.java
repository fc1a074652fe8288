/*
 * Ad network that shows nothing: it reports itself disabled, loadBanner and hideBanner return
 * false without touching the activity or container, and getAdType returns 0.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that shows no ads at all.
 */
public final class NullAdNetwork extends AdNetworkBase {

  @Override
  protected final boolean isEnabled() {
    return false;
  }

  @Override
  public final boolean loadBanner(Activity activity, ViewGroup adContainer,
                                  AdPlacement preferredAdPlacement) {
    return false;
  }

  @Override
  protected final boolean hideBanner(Activity activity, View adContainer) {
    return false; // No-op.
  }

  @Override
  protected final int getAdType() {
    return 0;
  }
}
