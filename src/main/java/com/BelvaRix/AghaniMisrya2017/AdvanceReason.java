package com.BelvaRix.AghaniMisrya2017;

/**
 * Why the playlist moves to another track: MANUAL for the next button, COMPLETED when a track
 * finishes, which keeps the track under RepeatMode.ONE_TRACK.
 */
enum AdvanceReason {
	MANUAL, COMPLETED
}
