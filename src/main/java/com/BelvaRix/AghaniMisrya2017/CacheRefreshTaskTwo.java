/*
 * Does, in the background, the same playlist-to-cache pass for an Audio66515 owner, using its
 * audioCacheService and its isCached check. Each pass clears stale cached flags and starts queued
 * downloads on Wi-Fi. With a bound player it also stops stale PLAYING or STREAMING entries and
 * writes the current track's PLAYING, STREAMING or PAUSED state. The boolean result tells
 * onPostExecute whether to call notifyDataSetChanged on the owner's list adapter, which is skipped
 * after cancellation. owner is used without a null check, so it has to be set before execution.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskTwo extends AsyncTask {
    /**
     * Source of the playlist, the player and cache services, and the list adapter; all cache
     * writes go through its audioCacheService.
     */
    Audio66515 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Shared by both branches; it holds the playlist size read once before each loop, so items
        // added during the pass are not visited.
        int n;
        // Only flag and status writes set this; it is the value handed to onPostExecute.
        boolean changes = false;
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            // Both connectivity checks run once per pass, not once per item.
            boolean hasInternet = ConnectivityHelper.isOnline();
            boolean tv = ConnectivityHelper.isWifiConnected();
            boolean playlistHasCurrent = false;
            AudioItem currentItem;
            // With a bound player, the playback state of the current track is synced as well
            if (this.owner.audioService != null) {
                // Only when the activity's playlist matches the service's can one of its items be
                // the playing track.
                playlistHasCurrent = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
                if (playlistHasCurrent) {
                    currentItem = this.owner.audioService.getCurrentItem();
                } else {
                    // The placeholder is only compared against; with playlistHasCurrent false,
                    // currItem is never acted on.
                    currentItem = AudioItem.empty();
                }
                n = this.owner.playlist.size();
                // Cancellation is checked before each item, so a cancelled pass stops part way and
                // keeps the writes already made.
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean currItem = item.isSameAs(currentItem);
                        if (this.owner.audioCacheService.containsItem(key)) {
                            CacheItem ci = this.owner.audioCacheService.getItem(key);
                            // The cached flag is kept only when there is internet and
                            // isCached reports this key; otherwise it is cleared.
                            if (ci.isCached() && !(hasInternet && this.owner.isCached(key))) {
                                this.owner.audioCacheService.setItemFlag(key, false);
                                changes = true;
                            }

                            CacheState state = ci.getState();
                            // On Wi-Fi, a queued queueable remote item starts downloading. This branch never
                            // sets changes, so it alone does not refresh the adapter.
                            if (tv && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.owner.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: if the service's playlist differs, playlistHasCurrent
                                // is false, so every PLAYING or STREAMING entry in this playlist
                                // becomes STOPPED.
                                if (!playlistHasCurrent || !currItem) {
                                    this.owner.audioCacheService.setItemStatus(key, CacheState.STOPPED);
                                    changes = true;
                                }
                            }
                        }
                        // This does not depend on containsItem, so the current track's status is
                        // written even without a prior cache entry. If the player is neither
                        // playing nor paused, no status is written.
                        if (playlistHasCurrent && currItem) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                                    changes = true;
                                } else {
                                    this.owner.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                                    changes = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setItemStatus(key, CacheState.PAUSED);
                                changes = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only the cached flags are rechecked and playback states
                // stay as they are.
                n = this.owner.playlist.size();
                for (int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    String key = (item != null) ? item.getUri() : null;
                    if (item != null) {
                        if (this.owner.audioCacheService.containsItem(key)) {
                            CacheItem ci = this.owner.audioCacheService.getItem(key);
                            if (ci.isCached() && !(hasInternet && this.owner.isCached(key))) {
                                this.owner.audioCacheService.setItemFlag(key, false);
                                changes = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.owner.playlist != null) {
                AudioCacheService service = this.owner.audioCacheService;
            }
        }

        // Boxed for the raw AsyncTask, which carries results as Object.
        return new Boolean(changes);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean hasChanges = (Boolean) obj;
        // Unboxes the result; a cancelled task never refreshes the list, even after making
        // changes.
        if (!isCancelled() && hasChanges) {
            // A list without an adapter yet is skipped.
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
