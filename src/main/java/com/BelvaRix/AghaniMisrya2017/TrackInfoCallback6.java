package com.BelvaRix.AghaniMisrya2017;

/**
 * Receives the tags read by MetadataLoadTask or RemoteInfoTask, on the main thread.
 */
interface TrackInfoCallback6 {
    void onTrackInfo(TrackInfo2 trackInfo);
}
