/*
 * How Playlist.next acts at the last track: stop, replay it, or wrap to 0.
 */
package com.BelvaRix.AghaniMisrya2017;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
