/*
 * Maps enum ordinals to fixed case numbers from 1 upward for PlaylistMode, PlaylistStatus,
 * PlaybackState and RepeatMode, so switch statements can branch on those numbers. The static
 * initializer fills every table once, on first use of the class. Each store catches
 * NoSuchFieldError by itself, so a constant that no longer exists leaves its slot at 0 and the
 * remaining slots still fill.
 */
package com.BelvaRix.AghaniMisrya2017;

final class ModeSwitchMapAlt
{
    /**
     * One slot per PlaylistMode ordinal: SEQUENTIAL gets 1, SHUFFLE gets 2, and unlisted modes
     * stay 0.
     */
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode;

    static 
    {
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // One slot per PlaylistStatus ordinal: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3;
        // unlisted statuses stay 0.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // One slot per PlaybackState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
        // Example: Preparing at ordinal 0 puts 1 in slot 0.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // One slot per RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
