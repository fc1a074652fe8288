package com.BelvaRix.AghaniMisrya2017;

/**
 * The owner of TrackInfo records. Nothing in the app creates a TrackInfo, so it has no members.
 */
final class TrackInfoSource {
}
