/*
 * Each setter stores one tag and returns the builder, so the calls chain. build copies the current
 * values into a new TrackInfo2, and any setter never called leaves its tag null.
 */
package com.BelvaRix.AghaniMisrya2017;

/**
 * Collects the tags read from a track and builds its TrackInfo2.
 */
final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String genre;

    TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    /** TrackInfo2 keeps no duration: nothing shows it. */
    TrackMetadataBuilder duration(String duration) {
        return this;
    }

    TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * This can be called more than once. Each call makes a separate TrackInfo2 from the values
     * held at that moment.
     */
    TrackInfo2 build() {
        return new TrackInfo2(title, artist, album, year, genre);
    }
}
