package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

/* This class is the single point of entry for all classes that use banner or interstitial ads.
   It dispatches the ad actions requested within the app to the currently selected ad network
   and forwards the activity lifecycle events to the ad managers. */
public final class AdManager {

  private static BannerManager bannerManager = new BannerManager();

  private static FallbackAdManager activityHooks = new FallbackAdManager();

  private static InterstitialSelector interstitialSelector = new InterstitialSelector();

  private static NetworkRotator networkRotator = new NetworkRotator();

  // This will remain null if an interstitial ad network isn't currently selected.
  private static InterstitialHelperBase interstitialNetwork = null;

  private static Activity currentActivity = null;

  private static boolean interstitialInitialized = false;

  /**
   * Consecutive not-ready results for the current interstitial network; reset to 0 whenever a
   * network is selected.
   */
  private static int notReadyCount = 0;

  static void initManagers() {
    interstitialSelector.initialize();
    networkRotator.initialize();
    bannerManager.initialize();
    activityHooks.clearNetworks();
  }

  static void onActivityCreated(Activity activity) {
    currentActivity = activity;
    initializeInterstitial(activity);
  }

  static boolean isEnabled() {
    return true;
  }

  public static boolean showBanner(Activity preferredActivity, ViewGroup adContainer) {
    boolean bannerLoaded = false;
    bannerManager.update();
    AdPlacement nextPlacement = AdPlacement.NONE;
    bannerManager.update();
    AdNetworkBase banner = bannerManager.getBanner();
    if (banner != null) {
      bannerLoaded = banner.loadBanner(preferredActivity, adContainer, nextPlacement);
    }

    return bannerLoaded;
  }

  /**
   * Shows a full-page interstitial ad if one is ready and enough time has passed since the last
   * one. If no ad is shown, the post-ad action is run right away.
   */
  public static boolean showInterstitial2(Activity activity, Runnable postAdAction) {

    boolean interstitialShown = false;
    Runnable actionToStart = postAdAction;

    // If not ready, initialize and then try and show it next time.
    if ((interstitialNetwork == null) || (!interstitialInitialized)) {
      Log.w("AdManager", "showInterstitialAd called without " +
          "any ad network selected, calling initializeInterstitial() " +
          "to select one and initialize it...");

      // This will select an ad network as well as initialize it.
      initializeInterstitial(activity);
    }

    // Only try to show the interstitial ad if it's fully initialized.
    if ((interstitialNetwork != null) && (interstitialInitialized)) {
      // With no stored expiration the default -1 lies in the past, so the first call on a fresh
      // install is allowed.
      boolean hasEnoughTimePassed = hasEnoughTimePassed(activity);
      if (hasEnoughTimePassed) {
        if (interstitialNetwork.isInterstitialReady()) {
          // Save both the next time an ad can be loaded/shown, as well as how many events should
          // occur before showing an interstitial ad again.
          updateTimestamp(activity);
          resetEventCount(activity);

          // Show the ad; from here on the ad network is responsible for the post-ad action.
          interstitialShown = interstitialNetwork.showInterstitial(activity, actionToStart);
          // Cleared so the fallback below never runs the action a second time, even if
          // showInterstitial returned false.
          actionToStart = null;
        } else {
          notReadyCount++;
          // Switches on the fourth not-ready call in a row. The new network is left uninitialized,
          // so it is only initialized on a later call.
          if (notReadyCount > 3) {
            Log.w("AdManager",
                "Too many not readies in a row, switching to another ad network.");
            selectNextInterstitialNetwork2();
          }
        }
      }
    }

    // Since an interstitial wasn't shown, run the post-ad action now.
    if (!interstitialShown && (actionToStart != null)) {
      // Runs synchronously on the caller's thread whenever no ad was shown, including when the
      // network is not ready or the time has not passed.
      actionToStart.run();
    }

    return interstitialShown;
  }

  // Updates the interstitial ad expiration timestamp to now plus three minutes.
  private static void updateTimestamp(Activity activity) {
    SharedPreferences prefs = activity.getSharedPreferences(
        "com.BelvaRix.AghaniMisrya2017.interstitial", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    // 180000 ms is three minutes; for example, a current time of 1,000,000 stores 1,180,000.
    long expirationTime = System.currentTimeMillis() + 180000L;
    editor.putLong("interstitialAdExpiration", expirationTime);
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }

  // Updates the interstitial ad event count max to a random number between 2 and 4
  // (inclusive).
  private static void resetEventCount(Activity activity) {
    // nextInt(3) yields 0 to 2, so the stored maximum is 2, 3 or 4.
    int maxEventCount = new Random().nextInt(3) + 2;

    SharedPreferences prefs = activity.getSharedPreferences(
        "com.BelvaRix.AghaniMisrya2017.interstitial", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putInt("interstitialAdEventCount", maxEventCount);
    editor.apply();
  }

  // Selects a new ad network to use for interstitials.
  static void selectNextInterstitialNetwork2() {
    notReadyCount = 0;
    interstitialInitialized = false;

    // Callers check this for null before use.
    interstitialNetwork = InterstitialSelector.nextInterstitialNetwork();
  }

  // Determines if the interstitial ad expiration time has passed.
  private static boolean hasEnoughTimePassed(Activity activity) {
    SharedPreferences prefs = activity.getSharedPreferences(
        "com.BelvaRix.AghaniMisrya2017.interstitial", Context.MODE_PRIVATE);

    long expirationTime = prefs.getLong("interstitialAdExpiration", -1);
    // Strictly greater, so a call in the exact expiration millisecond still waits.
    boolean enoughTime = (System.currentTimeMillis() > expirationTime);

    return enoughTime;
  }

  static void onActivityStarted(Activity activity) {
    activityHooks.checkNetworks();
    bannerManager.onActivityStarted();

    // Re-initializes when a different activity starts, or when the last initialization did not
    // succeed.
    if ((activity != currentActivity) || (!interstitialInitialized)) {
      currentActivity = activity;
      initializeInterstitial(activity);
    } else if (activity != currentActivity) {
      if (!interstitialInitialized) {
        currentActivity = activity;
        initializeInterstitial(activity);
      }
    }

    if ((currentActivity == activity) && (interstitialNetwork != null)) {
      if (InterstitialHelperBase.pausedForAd) {
        InterstitialHelperBase.reattach((Context) activity);
      }
    }
  }

  static void onActivityPaused(Activity activity) {
    activityHooks.checkNetworksAgain();
    bannerManager.onActivityPaused();

    // Only the tracked activity detaches; pauses of other activities are ignored here.
    if ((currentActivity == activity) && (interstitialNetwork != null)) {
      InterstitialHelperBase.detach((Context) activity);
    }
  }

  static void onActivityResumed(Activity activity) {
    activityHooks.notifyActivityCreated(activity);
    bannerManager.onActivityResumed(activity);
  }

  static void onActivityStopped(Activity activity) {
    activityHooks.notifyActivityStarted(activity);
    bannerManager.onActivityStopped(activity);
  }

  static void onActivityDestroyed(Activity activity) {
    activityHooks.notifyActivityStopped(activity);
    bannerManager.onActivityDestroyed(activity);

    if (currentActivity == activity) {
      if (interstitialNetwork != null) {
        interstitialNetwork.destroy(activity);
      }
      // Cleared so the next started activity no longer matches and initialization runs again.
      currentActivity = null;
    }
  }

  static void onActivitySaveInstanceState(Activity activity) {
    // Nothing needs to be saved for the interstitial ad network.
  }

  static void onActivityBackPressed(Activity activity) {
    // No ad is tied to the back key; the activity goes back as usual.
  }

  // Initializes the currently selected interstitial ad network, selecting one first if needed.
  private static void initializeInterstitial(Activity activity) {
    // Reset first so a skipped or failed initialization leaves the flag false, and
    // showInterstitial2 will not show an ad.
    interstitialInitialized = false;

    if (interstitialNetwork == null) {
      Log.w("AdManager", "initializeInterstitial called " +
          "without any ad network selected, calling selectNextInterstitialNetwork()...");
      selectNextInterstitialNetwork2();
    }

    // Only initialize once the expiration time is less than five minutes away.
    if (interstitialNetwork != null) {
      long expirationTime = activity.getSharedPreferences(
          "com.BelvaRix.AghaniMisrya2017.interstitial", Context.MODE_PRIVATE)
          .getLong("interstitialAdExpiration", -1);
      long timeUntilReady = expirationTime - System.currentTimeMillis();

      // 300000 ms is five minutes. With no stored expiration, -1 makes the difference negative, so
      // initialization runs at once; an expiration two minutes ahead gives 120000, which also
      // qualifies.
      boolean isTimeToInitialize = (timeUntilReady < 300000L);

      if (isTimeToInitialize) {
        boolean initialized = interstitialNetwork.initializeInterstitial(activity);
        if (!initialized) {
          Log.w("AdManager",
              "Initialize failed, calling selectNextInterstitialNetwork");
          // Only one retry, with the next network. If that also fails, the flag stays false until
          // the next attempt.
          selectNextInterstitialNetwork2();
          // Try again with the next network.
          if (interstitialNetwork != null) {
            initialized = interstitialNetwork.initializeInterstitial(activity);
          }
        }
        interstitialInitialized = initialized;
      }
    }
  }
}
