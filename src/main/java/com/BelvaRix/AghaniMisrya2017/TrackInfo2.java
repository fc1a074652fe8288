/*
 * Holds five tag strings and never changes them; RemoteInfoTask fills one through
 * TrackMetadataBuilder and passes it to a TrackInfoCallback6.
 */
package com.BelvaRix.AghaniMisrya2017;

/**
 * The tags of an asset or remote track, built by TrackMetadataBuilder. Missing tags are null.
 */
final class TrackInfo2 {
    /**
     * Every empty() call returns this one shared instance. Its tags are empty strings, not null,
     * so callers can read them without null checks.
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2("", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo2(String title, String artist, String album, String year, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
    }

    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }
}
