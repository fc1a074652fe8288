/*
 * Runs on a background thread over each entry of the screen's playlist and corrects its entry in
 * the cache service. Marked-cached entries are unflagged when the device is offline or the screen
 * no longer reports them cached. With a player connected, queued entries may also be downloaded,
 * and play states are moved to the current entry. The Boolean result reaches onPostExecute on the
 * UI thread, which redraws the list only if something changed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; the result tells whether anything changed.
final class CacheSyncTask2 extends AsyncTask {
    /**
     * Must be set before execute(); doInBackground dereferences it with no null check.
     */
    Audio66522 screen;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result;
        boolean changed;
        // Without a playlist or cache service there is nothing to compare, so the result is false
        // and the list is not redrawn.
        if (this.screen.playlist == null || this.screen.audioCacheService == null) {
            result = false;
            return new Boolean(result);
        }
        // Both network checks are taken once per run, so a change in connectivity during the loop
        // is not seen until the next run.
        boolean connected = ConnectivityHelper.isOnline();
        boolean canDownload = ConnectivityHelper.isWifiConnected();
        if (this.screen.audioService != null) {
            // When the screen shows a different playlist from the player, the empty item stands in
            // as current, so no entry matches it and every playing or streaming entry is stopped.
            boolean samePlaylist = this.screen.playlist.isSameAs(this.screen.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.screen.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.screen.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                // Cancelling stops the loop between entries; changes already made stay, and
                // onPostExecute then skips the redraw.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.screen.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (this.screen.audioCacheService.containsItem(path)) {
                        CacheItem cacheItem = this.screen.audioCacheService.getItem(path);
                        // The flag is kept only when both conditions hold: online and
                        // screen.isCached(path) true; offline, every cached flag is cleared.
                        if (cacheItem.isCached() && !(connected && this.screen.isCached(path))) {
                            this.screen.audioCacheService.setItemFlag(path, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries start downloading only when canDownload is true, and only
                        // if cacheable and not from a local source; otherwise they stay queued.
                        if (canDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                this.screen.audioCacheService.downloadFile(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // A playing or streaming state left on any entry other than the
                            // player's current one is reset to STOPPED.
                            this.screen.audioCacheService.setItemStatus(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current entry takes the player's state: STREAMING or PLAYING while
                    // playing, PAUSED while paused; if neither, its status is left as is. For
                    // example, a current entry being played from a cached file becomes PLAYING and
                    // changed turns true, even if it already was PLAYING.
                    if (samePlaylist && isCurrent) {
                        if (this.screen.audioService.isPlaying()) {
                            if (this.screen.audioService.isStreaming()) {
                                this.screen.audioCacheService.setItemStatus(path, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.screen.audioCacheService.setItemStatus(path, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.screen.audioService.isPaused()) {
                            this.screen.audioCacheService.setItemStatus(path, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a player only the cached-flag check runs; queued downloads and play states
            // are left alone.
            int count = this.screen.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.screen.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    if (this.screen.audioCacheService.containsItem(path)) {
                        CacheItem cacheItem = this.screen.audioCacheService.getItem(path);
                        if (cacheItem.isCached() && !(connected && this.screen.isCached(path))) {
                            this.screen.audioCacheService.setItemFlag(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        result = changed;
        return new Boolean(result);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // No redraw after cancellation or when nothing changed; a missing adapter is skipped.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.screen.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
