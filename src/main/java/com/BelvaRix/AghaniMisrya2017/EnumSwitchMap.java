/*
 * Lookup tables that turn enum ordinals into small case numbers starting at 1, for switches that
 * index an array with value.ordinal(). Each array has one slot per constant of its enum. Constants
 * not listed keep 0, which no case uses, so they fall to the default branch. For example, if
 * SHUFFLE had ordinal 1, the PlayOrder table would hold 2 at index 1, and the switch would take
 * case 2.
 */
package com.BelvaRix.AghaniMisrya2017;

// Ordinal lookup tables for switches over enum values
final class EnumSwitchMap {
    /**
     * This array is created in its own initializer, which runs before the static block in textual
     * order, so the block can fill it. The other three arrays are created inside the block.
     */
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode;

    static {
        try {
            // Each assignment catches NoSuchFieldError on its own, so a constant missing at run
            // time leaves only its slot at 0 instead of failing class initialization.
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
