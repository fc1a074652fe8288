package com.BelvaRix.AghaniMisrya2017;

/**
 * Receives the stream metadata fetched by MetadataFetchTask, on the main thread. onError gets the
 * stream url and the failure code (-1 and -3: the url gives no status page) before onTrackLoaded
 * gets LoadedTrack.empty().
 */
interface TrackLoadListener2 {
    void onTrackLoaded(LoadedTrack track);

    void onError(String html, int result);
}
