package com.BelvaRix.AghaniMisrya2017;

/** Told by the cache when an entry's status changes. */
interface CacheCallback {
    void onStatusChanged(String uri, CacheState status);
}
