/*
 * Updates the cacheService entries for an Audio66582 player's playlist on a background thread. It
 * drops cached flags that fail the check, sets non-current PLAYING or STREAMING entries to
 * STOPPED, and calls downloadFile for QUEUED entries when isWifiConnected holds. It sets the
 * current item to STREAMING, PLAYING or PAUSED from the audio service. The Boolean result says
 * whether anything changed, and onPostExecute then asks the list adapter to redraw unless the task
 * was cancelled. With no audio service bound, only the cached-flag check runs.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {

    /**
     * Set before execute and read without a null check; its cacheService becomes null when
     * CacheServiceConnection7 sees a disconnect.
     */
    Audio66582 player;

    // Brings the cache states of the playlist items in line with the player's state.
    protected final Object doInBackground(Object[] params) {
        int i = 0;
        boolean result;
        // A missing playlist or cache service yields false, so nothing is redrawn.
        if ((this.player.playlist != null) && (this.player.cacheService != null)) {
            // Connectivity is sampled once before the loop; changes during the pass wait for the
            // next run.
            boolean cacheEnabled = ConnectivityHelper.isOnline();
            boolean precacheEnabled = ConnectivityHelper.isWifiConnected();
            if (this.player.audioService != null) {
                // If the service holds a different playlist, currentItem is AudioItem.empty().
                // Every PLAYING or STREAMING entry is then stopped, and no entry receives a play
                // state.
                boolean isCurrentPlaylist = this.player.playlist.isSameAs(this.player.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist) {
                    currentItem = this.player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int j = this.player.playlist.size();
                boolean changed = false;
                for (; ; ) {
                    // Copying changed into result before each test means an early break on cancel
                    // still reports the changes made so far.
                    result = changed;
                    if (i >= j) {
                        break;
                    }
                    // Tested per item, so cancel halts between items; a cancelled AsyncTask runs
                    // onCancelled instead of onPostExecute.
                    boolean cancelled = isCancelled();
                    if (cancelled) {
                        break;
                    }
                    AudioItem audioItem = this.player.playlist.getItem(i);
                    // A null item is skipped, but i still advances.
                    if (audioItem != null) {
                        String uri = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.player.cacheService.containsItem(uri)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(uri);
                            // A cached flag survives only if caching is enabled and isCached
                            // holds for this id.
                            if ((cacheItem.isCached()) && (!((cacheEnabled) && ((this.player.isCached(uri))))) ) {
                                this.player.cacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // The download branch needs both precacheEnabled and state QUEUED. All
                            // other cases land here, where PLAYING or STREAMING is reset to
                            // STOPPED unless the item is current in the current playlist. Example:
                            // state QUEUED without precacheEnabled comes here and is left
                            // untouched.
                            if ((!precacheEnabled) || (cacheState != CacheState.QUEUED)) {
                                if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                                    if ((!isCurrentPlaylist) || (!isCurrentItem)) {
                                        this.player.cacheService.setItemStatus(uri, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            } else {
                                // Downloads are limited to cacheable items whose source is not
                                // local, with both downloadFile flags false.
                                if ((audioItem.isCacheable()) && (!audioItem.getSource().isLocal())) {
                                    this.player.cacheService.downloadFile(audioItem.getUri(), false, false);
                                }
                            }
                        }
                        // Runs even when containsItem was false for the uri. A playing service
                        // wins over paused, and a service in neither state leaves the entry as it
                        // was. Every write sets changed, so playback alone makes each run report a
                        // change.
                        if ((isCurrentPlaylist) && (isCurrentItem)) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setItemStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setItemStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setItemStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a bound audio service there is no current item, so each entry only gets
                // the cached-flag check.
                int j = this.player.playlist.size();
                boolean changed = false;
                for (; ; ) {
                    result = changed;
                    if (i >= j) {
                        break;
                    }
                    boolean cancelled = isCancelled();
                    if (cancelled) {
                        break;
                    }
                    AudioItem currentItem = this.player.playlist.getItem(i);
                    if (currentItem != null) {
                        String uri = currentItem.getUri();
                        if ((this.player.cacheService.containsItem(uri)) &&
                                (this.player.cacheService.getItem(uri).isCached()) &&
                                (!((cacheEnabled) && ((this.player.isCached(uri)))))) {
                            this.player.cacheService.setItemFlag(uri, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        } else {
            if (this.player.playlist != null) {
                AudioCacheService cacheService = this.player.cacheService;
            }
            result = false;
        }
        // Boxed for the untyped AsyncTask; onPostExecute unboxes it as Boolean.
        return new Boolean(result);
    }

    /**
     * Nothing extra happens on cancel; the list keeps its old state.
     */
    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified only on a reported change, and only if one is set.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
