package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for syncing the cache state with the UI
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground reads its fields with no null check on the
     * activity itself.
     */
    Audio66375 activity;

    // Background thread

    @SuppressWarnings("deprecation")
    @Override
    protected final Object doInBackground(final Object... params) {
        // Set whenever a cache flag or status is changed, so the list is redrawn once after the
        // pass rather than once per item.
        boolean needsRefresh = false;
        if (activity.playlist == null || activity.audioCacheService == null) {
            // No playlist or cache service, that means there is nothing to do
        } else {
            // Get wifi and online status
            final boolean wifiConnected = ConnectivityHelper.isWifiConnected();
            // Connectivity is read once, so every item in this pass is judged against the same
            // snapshot.
            final boolean online = ConnectivityHelper.isOnline();
            // With a bound audio service also sync the cache status with the current playback
            if (activity.audioService != null) {
                // Retrieve current playback info
                final Playlist activePlaylist = activity.audioService.getPlaylist();
                // When the service is playing some other playlist, items are compared against
                // AudioItem.empty() instead of the service's current item.
                final boolean playingThisPlaylist =
                        activity.playlist.isSameAs(activePlaylist);
                final AudioItem currentItem =
                        playingThisPlaylist ? activity.audioService.getCurrentItem()
                                : AudioItem.empty();
                // Now iterate playlist and update state
                final int size = activity.playlist.size();
                // Size is read once. Cancellation is checked before each item, so a cancelled pass
                // stops partway through.
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String itemUrl = item.getUri();
                        // Check if this is the currently playing item
                        final boolean playingItem = item.isSameAs(currentItem);
                        // Now check if item has a cache entry
                        if (activity.audioCacheService.containsItem(itemUrl)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
                            // Check if item should be removed from cache
                            if (cacheItem.isCached()) {
                                // Determine if we should free cache for this item
                                boolean freeCache = true;
                                // A downloaded item keeps its cache only when on Wi-Fi and
                                // protected. Off Wi-Fi, every downloaded item is unflagged.
                                if (wifiConnected && Audio66375.isCached(activity, itemUrl)) {
                                    freeCache = false;
                                }
                                if (freeCache) {
                                    activity.audioCacheService.setItemFlag(itemUrl, false);
                                    needsRefresh = true;
                                }
                            }
                            // Get cache item status
                            final CacheState cacheState = cacheItem.getState();
                            // Queued items start downloading only while online. Otherwise they
                            // stay QUEUED for a later pass.
                            if (online && cacheState == CacheState.QUEUED) {
                                // Begin download
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.audioCacheService
                                            .downloadFile(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING ||
                                    cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED. The current item's status is set again
                                // below.
                                if (!playingThisPlaylist || !playingItem) {
                                    // If it is playing but not currently playing it must have
                                    // stopped
                                    activity.audioCacheService
                                            .setItemStatus(itemUrl, CacheState.STOPPED);
                                    needsRefresh = true;
                                }
                            }
                        }
                        // If current playlist then check the playback status
                        if (playingThisPlaylist && playingItem) {
                            // Playing takes precedence over paused. In any other playback state,
                            // the stored status is left unchanged.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService
                                            .setItemStatus(itemUrl, CacheState.STREAMING);
                                    needsRefresh = true;
                                } else {
                                    activity.audioCacheService
                                            .setItemStatus(itemUrl, CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService
                                        .setItemStatus(itemUrl, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service bound, only release items from the cache where needed
                final int size = activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String itemUrl = item.getUri();
                        if (activity.audioCacheService.containsItem(itemUrl)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(itemUrl);
                            // Check if item should be removed from cache
                            if (cacheItem.isCached()) {
                                // Determine if we should free cache for this item
                                boolean freeCache = true;
                                if (wifiConnected && Audio66375.isCached(activity, itemUrl)) {
                                    freeCache = false;
                                }
                                if (freeCache) {
                                    activity.audioCacheService.setItemFlag(itemUrl, false);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes results as Object; onPostExecute casts it back to
        // Boolean.
        return new Boolean(needsRefresh);
    }

    // Clean-up

    @Override
    protected final void onCancelled() {
    }

    // Post execute

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean needsRefresh = (Boolean) result;
        // A cancelled pass may have stopped partway, so its changes do not trigger a redraw here.
        if (!isCancelled() && needsRefresh) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
