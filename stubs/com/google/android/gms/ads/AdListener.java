// Stand-in for the ad service's client (com.google.android.gms.ads), which is not part of this
// build: no ad ever loads. Only the members the app calls are here.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdLoaded() {
  }
}
