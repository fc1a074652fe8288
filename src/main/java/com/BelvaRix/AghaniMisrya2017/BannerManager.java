package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;

// Holds the banner ad network. The app shows no banner ads, so its one network is NullAdNetwork.
final class BannerManager {

  // Null until initialize runs.
  private AdNetworkBase banner = null;

  void initialize() {
    banner = new NullAdNetwork();
  }

  // Only one banner network is configured, so there is none to switch to.
  void update() {
  }

  AdNetworkBase getBanner() {
    return banner;
  }

  // The banner network keeps no per-activity state, so the lifecycle events need no action.
  void onActivityStarted() {
  }

  void onActivityPaused() {
  }

  void onActivityResumed(Activity activity) {
  }

  void onActivityStopped(Activity activity) {
  }

  void onActivityDestroyed(Activity activity) {
  }
}
