// Stand-in for the ad service's client (com.google.android.gms.ads), which is not part of this
// build: no ad ever loads, so every load reports a failure to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
  private AdListener adListener;

  public InterstitialAd(Context context) {
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    if (adListener != null) {
      // 3 is the client's "no fill" error code.
      adListener.onAdFailedToLoad(3);
    }
  }

  // Nothing is ever loaded, so there is nothing to show.
  public void show() {
  }
}
