package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

// Finds the banner of a given ad type inside a view: banners carry their network's ad type as tag.
final class AdViewFinder {
  static View findAdView(View view, int adType) {
    return view.findViewWithTag(Integer.valueOf(adType));
  }
}
