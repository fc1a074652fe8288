package com.BelvaRix.AghaniMisrya2017;

/** Broadcasts the status changes of the service's cache. */
final class ServiceCallback implements CacheCallback {
    ServiceCallback(AudioCacheService service) {
        this.service = service;
    }

    private final AudioCacheService service;

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
