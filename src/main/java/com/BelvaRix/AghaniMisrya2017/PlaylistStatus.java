package com.BelvaRix.AghaniMisrya2017;

/** Status of a PlaylistManager, stored by name in its preferences (STATUS). */
enum PlaylistStatus {
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, CANCELLED_LOADING, ERROR_LOADING, EXPANDING,
	CANCELLED_EXPANDING, ERROR_EXPANDING, EXPANDED, SAVING, SAVED, ERROR_SAVING
}
