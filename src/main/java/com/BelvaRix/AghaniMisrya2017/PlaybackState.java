package com.BelvaRix.AghaniMisrya2017;

/** State of the playback service; broadcast by name (STATE extra) and kept on the playlist. */
enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
