package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;

/** The player type the sections pass to the playback service. */
final class PodcastPreferences {
    /** STREAM is the only player type. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
