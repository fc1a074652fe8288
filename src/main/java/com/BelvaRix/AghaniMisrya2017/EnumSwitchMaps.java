/*
 * Lookup tables that turn each enum constant's ordinal into a small case number starting at 1, one
 * table per enum. Each array is sized from values().length, so every ordinal is a valid index.
 * Each entry is set in its own try block that ignores NoSuchFieldError, so a missing constant
 * leaves its slot at 0 instead of stopping the class from loading.
 */
package com.BelvaRix.AghaniMisrya2017;

final class EnumSwitchMaps {

    /**
     * For example shuffleModes[PlaylistMode.SHUFFLE.ordinal()] is 2; any constant not listed stays
     * 0.
     */
    static final int shuffleModes[] = new int[PlaylistMode.values().length];
    static final int playlistErrors[];
    static final int playbackStates[];
    static final int repeatModes[];

    static {
        try {
            shuffleModes[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            shuffleModes[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        // Each array is created just before it is filled, so every slot starts at 0.
        playlistErrors = new int[PlaylistStatus.values().length];
        try {
            playlistErrors[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistErrors[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistErrors[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order.
        playbackStates = new int[PlaybackState.values().length];
        try {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
