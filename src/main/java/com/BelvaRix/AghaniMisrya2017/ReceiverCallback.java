package com.BelvaRix.AghaniMisrya2017;

/** Broadcasts the status changes of a cache the loader has just handed to the service. */
final class ReceiverCallback implements CacheCallback {
    ReceiverCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
