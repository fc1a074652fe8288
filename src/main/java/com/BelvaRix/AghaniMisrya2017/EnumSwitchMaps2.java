/*
 * Holds, for each of four player enums, a table indexed by constant ordinal that turns a constant
 * into a small case number for switch statements. Every table is sized to the enum's current
 * constant count and filled once when the class loads.
 */
package com.BelvaRix.AghaniMisrya2017;

// Ordinal lookup tables for switches over the player's enums
final class EnumSwitchMaps2 {
    /**
     * Entries not set below stay 0, which matches no case; e.g.
     * PLAYBACK_STATE_MAP[Paused.ordinal()] is 4.
     */
    static final int[] PLAY_ORDER_MAP;
    static final int[] PLAYLIST_ERROR_MAP;
    static final int[] PLAYBACK_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        PLAY_ORDER_MAP = new int[PlaylistMode.values().length];
        // Each store is guarded on its own, so a constant absent at run time raises
        // NoSuchFieldError for that entry only and the rest of the table still fills.
        try {
            PLAY_ORDER_MAP[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAY_ORDER_MAP[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}

        PLAYLIST_ERROR_MAP = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}

        PLAYBACK_STATE_MAP = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            PLAYBACK_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}

        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
