package com.BelvaRix.AghaniMisrya2017;

// Screen tracking. No analytics service is part of this build, so nothing is sent.
final class AnalyticsHelper {
  static void trackAboutScreen() {
  }
}
