package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

// The interstitial network of the ad service's client; its listener reports back here.
final class InterstitialAdWrapper extends InterstitialHelperBase {

  // The ad being loaded or ready to show; null when none is held.
  InterstitialAd interstitialAd = null;

  private boolean loading = false;

  private Runnable postAdAction = null;

  @Override
  boolean initializeInterstitial(Activity activity) {
    // Loads a new ad unless one is held already.
    if (interstitialAd == null) {
      InterstitialAd ad = new InterstitialAd(activity);
      interstitialAd = ad;
      loading = true;
      ad.setAdListener(new InterstitialAdListener(this));
      ad.loadAd(new AdRequest.Builder().build());
    }
    return true;
  }

  @Override
  boolean isInterstitialReady() {
    return (interstitialAd != null) && !loading;
  }

  @Override
  boolean showInterstitial(Activity activity, Runnable postAdAction) {
    this.postAdAction = postAdAction;
    adContext = activity;
    restoreAfterAd = true;
    interstitialAd.show();
    return true;
  }

  // The ad was made with the destroyed activity, so it is dropped.
  @Override
  void destroy(Activity activity) {
    interstitialAd = null;
    loading = false;
  }

  void finishLoading() {
    loading = false;
  }

  void handleLoadFailed() {
    Log.w("InterstitialAdWrapper", "No interstitial ad was loaded.");
  }

  // Runs the post-ad action once the ad has closed.
  void handleClosed() {
    Runnable action = postAdAction;
    postAdAction = null;
    if (action != null) {
      action.run();
    }
  }
}
