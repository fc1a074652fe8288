package com.BelvaRix.AghaniMisrya2017;

/** One cache entry: its status, whether its downloaded file is kept, the file's path and size. */
final class CacheItem {
    int id;
    CacheState state = CacheState.NONE;
    boolean cached;
    String path = "";
    int size;

    static CacheItem empty() {
        return new CacheItem();
    }

    final CacheState getState() {
        return state;
    }

    final boolean isCached() {
        return cached;
    }
}
