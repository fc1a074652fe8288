/*
 * Mutable record of a track's album, artist, title, genre and item list, tied to its
 * TrackInfoSource; the string fields start empty, not null.
 */
package com.BelvaRix.AghaniMisrya2017;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    String album = "";
    String artist = "";
    final TrackInfoSource owner;
    List items = new ArrayList();
    String title = "";
    String genre = "";

    private TrackInfo(TrackInfoSource source) {
        this.owner = source;
    }

    TrackInfo(TrackInfoSource source, byte marker) {
        this(source);
    }
}
