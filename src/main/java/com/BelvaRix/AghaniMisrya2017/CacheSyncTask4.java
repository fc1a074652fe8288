/*
 * Reconciles cache-service entries with the activity's playlist off the UI thread, then refreshes
 * the list when anything changed. For each playlist item with a cache entry, it clears the cached
 * flag when the device is offline or when activity.isCached rejects the URI. With a playback
 * service present, it also starts queued downloads on Wi-Fi and stops stale playing or streaming
 * marks. It then sets the current item to STREAMING, PLAYING or PAUSED. The activity field must be
 * assigned before execute, since the constructor leaves it null.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {

    CacheSyncTask4() {}

    protected final Object doInBackground(Object paramsArray[]) {
        boolean result = false;
        // With no playlist or no cache service, nothing changes and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean connected = ConnectivityHelper.isOnline();
            boolean onWifi = ConnectivityHelper.isWifiConnected();
            if (activity.audioService != null) {
                // The service's current item is used only when the service holds this same
                // playlist; otherwise current comes from AudioItem.empty().
                boolean playlistHasCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem current = null;
                if (playlistHasCurrent) current = activity.audioService.getCurrentItem(); else
                    current = AudioItem.empty();
                int count = activity.playlist.size();
                boolean changed = false;
                // isCancelled is checked before each item, so a cancelled task stops early and
                // reports only the changes made so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (activity.audioCacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(id);
                            // Example: with connected false, a cached entry loses its flag even if
                            // activity.isCached accepts the URI.
                            if (cacheItem.isCached() && (!connected || !activity.isCached(id)) ) {
                                activity.audioCacheService.setItemFlag(id, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A download starts only on Wi-Fi, for a QUEUED entry whose item is
                            // cacheable and whose source is not local.
                            if (onWifi && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the current item of
                                // this playlist is set to STOPPED, clearing marks left by an
                                // earlier track.
                                if (!playlistHasCurrent || !isCurrent) {
                                    activity.audioCacheService.setItemStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item is marked even when it has no cache entry. Streaming
                        // takes precedence over playing, and a service that is neither playing nor
                        // paused leaves the state as it was.
                        if (playlistHasCurrent && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setItemStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

                result = changed;
            } else {
                // Without a playback service, only the cached flags are checked; no states change
                // and no downloads start.
                int count = activity.playlist.size();
                boolean changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (activity.audioCacheService.containsItem(id)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(id);
                            if (cacheItem.isCached() && (!connected || !activity.isCached(id))) {
                                activity.audioCacheService.setItemFlag(id, false);
                                changed = true;
                            }
                        }
                    }
                }

                result = changed;
            }

        }
        // Boxed for onPostExecute; false when nothing changed or the preconditions failed.
        return new Boolean(result);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // No refresh after cancellation or when nothing changed; a null adapter means there is no
        // list to notify.
        if (!isCancelled() && changed) {
            BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();
            if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before execute; both doInBackground and onPostExecute dereference it.
     */
    Audio66637 activity;
}
