package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;

// Chooses the ad network to fall back to when a banner network fails.
interface AdFallbackHandler {
  void resetFallbackIndex();

  void getNextFallbackNetwork(Activity activity, View view);
}
