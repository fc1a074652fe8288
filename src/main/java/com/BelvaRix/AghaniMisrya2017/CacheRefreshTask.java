/*
 * Runs on a background thread to bring the owner's playlist and its cache service into line. For
 * each playlist item with a cache entry, it clears cached flags that no longer hold and starts
 * queued downloads on Wi-Fi. When a player service is bound, it also moves stale PLAYING or
 * STREAMING entries to STOPPED and writes the current track's live state. doInBackground returns
 * whether any entry was written, and onPostExecute then refreshes the owner's list adapter on the
 * UI thread unless the task was cancelled. owner is dereferenced without a check, so it must be
 * assigned before the task runs.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Activity whose playlist, cacheService, audioService and list adapter are read; every cache
     * write goes through its cacheService.
     */
    Audio66510 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any flag or status write and is the task's only result.
        boolean changes = false;
        if (owner.playlist != null && owner.cacheService != null) {
            // Connectivity is sampled once per pass, so every item is judged against the same
            // online and Wi-Fi state.
            boolean hasInternet = ConnectivityHelper.isOnline();
            boolean tv = ConnectivityHelper.isWifiConnected();
            boolean playlistHasCurrent = false;
            AudioItem currentItem;
            // With a bound player, the playback state of the current track is synced as well
            if (owner.audioService != null) {
                // The playlist counts as current only when it matches the service's playlist;
                // otherwise no item can be the playing one.
                playlistHasCurrent = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                if (playlistHasCurrent) {
                    currentItem = owner.audioService.getCurrentItem();
                } else {
                    // The placeholder is only a comparison target; with playlistHasCurrent false,
                    // currItem has no effect below.
                    currentItem = AudioItem.empty();
                }
                int n0 = owner.playlist.size();
                // The size is read once, and the loop stops as soon as the task is cancelled,
                // leaving later items untouched.
                for (int i = 0; i < n0 && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean currItem = item.isSameAs(currentItem);
                        if (owner.cacheService.containsItem(key)) {
                            CacheItem cacheEntry = owner.cacheService.getItem(key);
                            // The cached flag is kept only when there is internet and
                            // isTrackCached reports this key; otherwise it is cleared.
                            if (cacheEntry.isCached() && !(hasInternet && owner.isTrackCached(key))) {
                                owner.cacheService.setItemFlag(key, false);
                                changes = true;
                            }

                            CacheState state = cacheEntry.getState();
                            // On Wi-Fi, a queued queueable remote item starts downloading. This branch never
                            // sets changes, so it alone does not refresh the adapter.
                            if (tv && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    owner.cacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: after the player moves from track 2 to track 3, track
                                // 2's entry still reads PLAYING and is set to STOPPED here, while
                                // track 3 is updated just below.
                                if (!playlistHasCurrent || !currItem) {
                                    owner.cacheService.setItemStatus(key, CacheState.STOPPED);
                                    changes = true;
                                }
                            }
                        }
                        // This runs even when the item has no cache entry, so setItemStatus can be
                        // called for a key that containsItem did not report. A player that is
                        // neither playing nor paused leaves the status as it was.
                        if (playlistHasCurrent && currItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setItemStatus(key, CacheState.STREAMING);
                                    changes = true;
                                } else {
                                    owner.cacheService.setItemStatus(key, CacheState.PLAYING);
                                    changes = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setItemStatus(key, CacheState.PAUSED);
                                changes = true;
                            }
                        }
                    }
                }

            } else {
                // Without a bound player, only cached flags are checked; playback states are not
                // touched.
                int n1 = owner.playlist.size();
                for (int i = 0; i < n1 && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    String key = (item != null) ? item.getUri() : null;
                    if (item != null) {
                        if (owner.cacheService.containsItem(key)) {
                            CacheItem ci = owner.cacheService.getItem(key);
                            if (ci.isCached() && !(hasInternet && owner.isTrackCached(key))) {
                                owner.cacheService.setItemFlag(key, false);
                                changes = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
        }

        // Boxed because the raw AsyncTask passes its result to onPostExecute as an Object.
        return new Boolean(changes);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean hasChanges = (Boolean) obj;
        // A cancelled task skips the refresh even if it already wrote changes to the cache
        // service.
        if (!isCancelled() && hasChanges) {
            // The adapter may not be set yet, so a null one is skipped.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
