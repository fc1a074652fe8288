/*
 * Runs in the background over the playlist of an Audio66623 screen, updating each entry's cached
 * flag and state in the cache service, then refreshes the list once if anything changed. With the
 * audio service present it also starts downloads on Wi-Fi and copies the player's state onto the
 * current item; without it only cached flags are checked. The activity field must be set before
 * execute, because both phases read it unchecked.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the connection and the player state
final class CacheSyncTask extends AsyncTask {
    /**
     * Read on the worker thread and again on the UI thread in onPostExecute.
     */
    Audio66623 activity;

    @Override
    protected final Object doInBackground(Object[] param) {
        // Turns true on any flag or state write, so one run causes at most one list refresh.
        boolean needsUpdate = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Connectivity is read once per run; a change during the loop is seen only on the next
            // run.
            final boolean isOnline = ConnectivityHelper.isOnline();
            final boolean isWifi = ConnectivityHelper.isWifiConnected();
            if (activity.audioService != null) {
                final boolean isPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the service holds a different playlist, the current item comes from
                // AudioItem.empty() instead of the service.
                final AudioItem current = isPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int playlistSize = activity.playlist.size();
                // A cancel stops the loop before the next item; writes already made stay.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean isSame = item.isSameAs(current);
                        if (activity.audioCacheService.containsItem(key)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A cached file is flagged false unless the device is online and the
                            // key's cached file is there, so offline every entry with a file is flagged.
                            if (cacheItem.isCached() && !(isOnline && activity.isCachedFile(key))) {
                                activity.audioCacheService.setItemFlag(key, false);
                                needsUpdate = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // On Wi-Fi a QUEUED entry starts a download when cacheable and not
                            // local; this path leaves needsUpdate unchanged.
                            if (isWifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the current item is set
                                // to STOPPED; e.g. after moving from track 2 to track 3, track 2
                                // becomes STOPPED.
                                if (!isPlaylist || !isSame) {
                                    activity.audioCacheService.setItemStatus(key, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }
                        // The current item gets the live state even with no cache entry: playing
                        // and streaming gives STREAMING, playing otherwise PLAYING, paused PAUSED;
                        // a stopped player writes nothing.
                        if (isPlaylist && isSame) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    activity.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemStatus(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service no player state exists, so only cached flags are
                // checked.
                final int playlistSize = activity.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        if (activity.audioCacheService.containsItem(key)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.isCached() && !(isOnline && activity.isCachedFile(key))) {
                                activity.audioCacheService.setItemFlag(key, false);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes results as Object.
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean needsUpdate = (Boolean) result;
        // A task cancelled after its loop finishes leaves the adapter alone.
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling needs no cleanup; partial cache writes are kept.
     */
    @Override
    protected final void onCancelled() {
    }
}
