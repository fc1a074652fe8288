package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every banner ad network. FallbackAdManager relays the activity lifecycle events to the
 * networks it has created, and sets the handler and mode of a network it falls back to.
 */
public abstract class AdNetworkBase {

  // The manager that chose this network as a fallback; null until it is chosen.
  AdFallbackHandler fallbackHandler = null;

  // True once this network has been chosen as a fallback.
  boolean fallbackMode = false;

  protected abstract boolean isEnabled();

  public abstract boolean loadBanner(Activity activity, ViewGroup adContainer,
                                     AdPlacement preferredAdPlacement);

  protected abstract boolean hideBanner(Activity activity, View adContainer);

  protected abstract int getAdType();

  // The networks keep no per-activity state, so the lifecycle events need no action by default.
  void onActivityCreated(Activity activity) {
  }

  void onActivityStarted(Activity activity) {
  }

  void onActivityStopped(Activity activity) {
  }
}
