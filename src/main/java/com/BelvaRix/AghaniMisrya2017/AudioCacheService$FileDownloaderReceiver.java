/*
 * Copies the file downloader's broadcasts into the state of the service's cache items and passes
 * them on to listeners under the cache's own actions. Every branch acts only when FROM_URI is
 * non-empty and already an item of the cache, so downloads of unknown URIs leave no trace.
 * DOWNLOADING sets the item's status and rebroadcasts it with its target path. DOWNLOADED also
 * sets the item flag and forwards the autoplay choice that downloadFile put into the request.
 * CANCELLED records only the status. ERROR records the status and then reports either the supplied
 * message or a generic error.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String fromUri = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            // The length check comes before containsItem, so a null or empty URI never reaches the
            // map.
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
            {
                String toPath = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH");
                service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        // An action equals at most one of these constants, so this second if chain never runs
        // together with the DOWNLOADING branch above.
        if ("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)) {
                String toPath = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH");
                // The flag is set before the status changes. deleteCachedFile sets this same flag
                // back to false when the file is found missing.
                service.cache.setItemFlag(fromUri, true);
                service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
                // The default is false when the downloader's broadcast carries no AUTOPLAY extra.
                boolean autoPlay = intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)) {
                // A cancellation only records the status; no cache broadcast is sent for it.
                service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri)) {
                service.cache.setItemStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                // A null or empty message falls back to the generic error, which carries an empty
                // FILE extra and no message.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorMessage(fromUri, errorMessage);
                } else {
                    service.broadcastGenericError();
                }
            }
        }
    }
}
