package com.BelvaRix.AghaniMisrya2017;

/** How a built playlist gets its tracks: AUTOMATIC reads them from the resource arrays. */
enum PlaylistLoadMode {
	AUTOMATIC
}
