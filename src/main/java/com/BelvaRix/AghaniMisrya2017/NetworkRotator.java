package com.BelvaRix.AghaniMisrya2017;

// Rotates the banner ad networks. Only one is configured, so there is nothing to set up.
final class NetworkRotator {
  void initialize() {
  }
}
