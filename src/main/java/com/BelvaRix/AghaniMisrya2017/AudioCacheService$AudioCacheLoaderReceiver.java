/*
 * Applies the cache loader's LOADED, CANCELLED and ERROR broadcasts to the owning
 * AudioCacheService. Each branch acts only when the FILENAME extra equals the service's
 * loadingFileName, so reports for any other file are ignored. A successful load makes the map
 * carried in the intent the service's cache and records its file name. Every matched outcome sends
 * a cache broadcast and resets the loading state, so startLoading will accept a new request.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            // A null name never matches, and once loadingFileName is reset to "" a repeated report
            // for the same file is dropped.
            if (fileName != null && fileName.equals(service.loadingFileName))
            {
                service.cacheFileName = fileName;
                // The parcelled map replaces the previous cache object, and the callback set in
                // onCreate stays with that old object, which is why a new callback is attached to
                // this one below.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_CACHE");
                // A load of the file that requestCache had parked means nothing is waiting any
                // more.
                if (fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";
                service.cache.setCallback(new ReceiverCallback(this));
                service.broadcastLoaded(fileName);
                // Clearing loadingFileName to "" lets a later startLoading with the same name pass
                // its not-equal check again.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName))
            {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastGenericError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
