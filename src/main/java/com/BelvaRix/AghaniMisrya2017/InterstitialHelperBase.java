package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the interstitial ad networks. The static fields carry the state from before an ad to
 * the listener that restores it when the ad closes.
 */
abstract class InterstitialHelperBase {

  // True while audio stays paused for a shown ad.
  static boolean pausedForAd = false;

  // True when closing the ad should restore the state from before it.
  static boolean restoreAfterAd = false;

  // The context that restores the state when the ad closes; null while no activity holds it.
  static Context adContext = null;

  // The item paused for the ad, played again when the ad closes.
  static AudioItem playIfPausedItem = null;

  // Starts loading an ad; returns false if the network cannot be used.
  abstract boolean initializeInterstitial(Activity activity);

  abstract boolean isInterstitialReady();

  // Shows the loaded ad; the post-ad action runs when it closes.
  abstract boolean showInterstitial(Activity activity, Runnable postAdAction);

  abstract void destroy(Activity activity);

  // An activity that starts again while audio is paused for an ad takes over the restore.
  static void reattach(Context context) {
    adContext = context;
  }

  // An activity that leaves gives up the restore, if it holds it.
  static void detach(Context context) {
    if (adContext == context) {
      adContext = null;
    }
  }
}
