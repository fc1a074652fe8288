package com.BelvaRix.AghaniMisrya2017;

// Chooses the interstitial ad network. One is configured, and it is chosen each time.
final class InterstitialSelector {

  // Null until initialize runs.
  private static InterstitialHelperBase network = null;

  void initialize() {
    network = new InterstitialAdWrapper();
  }

  // Returns the network to use next, or null if none has been set up yet.
  static InterstitialHelperBase nextInterstitialNetwork() {
    return network;
  }
}
