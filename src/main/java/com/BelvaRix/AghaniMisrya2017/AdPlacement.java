package com.BelvaRix.AghaniMisrya2017;

// Where a banner is placed in its container; NONE leaves the choice to the network.
public enum AdPlacement {
  NONE
}
