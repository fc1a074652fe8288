/*
 * Applies the cache saver's SAVED, CANCELLED and ERROR broadcasts to the owning AudioCacheService
 * and then starts any cache load that was waiting for the save. Each branch acts only when the
 * FILENAME extra equals savingFileName. It then broadcasts the outcome and clears the saving
 * state. If pendingFileName is set, that file's load starts next. The switch that requestCache
 * begins always runs in this order, save first and load after, and it goes on even when the save
 * fails or is cancelled.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName))
            {
                service.broadcastSaved(fileName);
                service.saving = false;
                // Reset before any follow-up load, so a later startSaving of the same file passes
                // its duplicate check.
                service.savingFileName = "";
                // Example: requestCache("b.dat") while "a.dat" is the current cache sets pending
                // to "b.dat" and saves "a.dat". When "a.dat" reports SAVED, the load of "b.dat"
                // starts here.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.startLoading(service.pendingFileName);
                    // Cleared even when startLoading declined (null cache, or that name already
                    // loading), so a stale pending name cannot trigger a second load later.
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName))
            {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastGenericError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
