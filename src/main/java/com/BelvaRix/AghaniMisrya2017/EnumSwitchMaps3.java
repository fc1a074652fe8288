/*
 * Holds four lookup tables, each indexed by an enum constant's ordinal, that turn PlaylistMode,
 * PlaylistStatus, PlaybackState and RepeatMode values into small case numbers starting at 1, so
 * switch code can branch on an int. Each table is sized from values().length, so every constant
 * has a slot, and constants not listed keep 0.
 */
package com.BelvaRix.AghaniMisrya2017;

final class EnumSwitchMaps3 {

    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1, SHUFFLE gives 2, and any other constant
     * gives 0.
     */
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaylistError;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState;
    static final int[] $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode;

    static {
        // A constant missing from the enum at run time throws NoSuchFieldError, which is caught.
        // That slot stays 0 while the rest of the table is still filled.
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // Example: the slot at ERROR_LOADING.ordinal() receives 2, wherever that constant sits in
        // the enum.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Preparing, Stopped, Playing and Paused get 1 to 4 in the order written here, independent
        // of their declaration order.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$StoreMedia$AghaniMisrya2017$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
