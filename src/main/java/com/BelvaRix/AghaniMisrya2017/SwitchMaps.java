/*
 * Holds the same four ordinal-to-case tables as SecondSwitchMaps, with identical values, for
 * switches over PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode. Unlisted constants map
 * to 0.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SwitchMaps {
  /**
   * PlaylistMode ordinal to case: SEQUENTIAL 1, SHUFFLE 2.
   */
  static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode = new int[PlaylistMode.values().length];
  
  /**
   * PlaylistStatus ordinal to case: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; other
   * statuses stay 0.
   */
  static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType;
  
  /**
   * PlaybackState ordinal to case: Preparing 1, Stopped 2, Playing 3, Paused 4.
   */
  static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState;
  
  /**
   * RepeatMode ordinal to case: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
   */
  static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode;
  
  static {
    // A separate try around every entry means a NoSuchFieldError for one constant leaves only that
    // slot at 0, and class loading still completes.
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    // The other tables are allocated inside the static block, in declaration order, right before
    // their entries are filled.
    $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
    $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError noSuchFieldError) {}
    $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError noSuchFieldError) {}
  }
}
