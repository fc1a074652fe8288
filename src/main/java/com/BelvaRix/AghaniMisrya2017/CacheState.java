package com.BelvaRix.AghaniMisrya2017;

/** Status of a cache entry; broadcast by name (STATUS extra). */
enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, STREAMING, PLAYING, PAUSED, STOPPED, CANCELLED, ERROR
}
