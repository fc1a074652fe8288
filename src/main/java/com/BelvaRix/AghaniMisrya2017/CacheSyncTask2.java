package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; the result tells whether anything changed.
final class CacheSyncTask2 extends AsyncTask {
    Audio66522 screen;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result;
        boolean changed;
        // Without a playlist or cache service there is nothing to sync, so the result is false.
        if (this.screen.playlist == null || this.screen.cacheService == null) {
            result = false;
            return new Boolean(result);
        }
        boolean connected = ConnectivityHelper.isConnected();
        boolean canDownload = ConnectivityHelper.canDownload();
        // With no audio service bound, only stale flags are cleared; play states stay as they are.
        if (this.screen.audioService != null) {
            boolean samePlaylist = this.screen.playlist.matches(this.screen.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.screen.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.screen.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                // Cancelling stops the loop early; onPostExecute then skips the refresh.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.screen.playlist.getItem(i);
                if (item != null) {
                    String path = item.getPath();
                    boolean isCurrent = item.isSame(currentItem);
                    if (this.screen.cacheService.hasItem(path)) {
                        CacheItem cacheItem = this.screen.cacheService.getItem(path);
                        // A flag survives only while the device is connected and the track is
                        // active.
                        if (cacheItem.isFlagged() && !(connected && this.screen.isTrackActive(path))) {
                            this.screen.cacheService.setItemFlag(path, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued items start downloading only when downloads are allowed, the item
                        // is cacheable and its local file is incomplete; this alone never sets
                        // changed.
                        if (canDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getLocalFile().isComplete()) {
                                this.screen.cacheService.downloadFile(item.getPath(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.screen.cacheService.setItemStatus(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs after the reset above, so the current item always ends with its live
                    // state.
                    if (samePlaylist && isCurrent) {
                        if (this.screen.audioService.isPlaying()) {
                            if (this.screen.audioService.isStreaming()) {
                                this.screen.cacheService.setItemStatus(path, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.screen.cacheService.setItemStatus(path, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.screen.audioService.isPaused()) {
                            this.screen.cacheService.setItemStatus(path, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            int count = this.screen.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.screen.playlist.getItem(i);
                if (item != null) {
                    String path = item.getPath();
                    if (this.screen.cacheService.hasItem(path)) {
                        CacheItem cacheItem = this.screen.cacheService.getItem(path);
                        if (cacheItem.isFlagged() && !(connected && this.screen.isTrackActive(path))) {
                            this.screen.cacheService.setItemFlag(path, false);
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
        // The adapter is refreshed only when some state changed and the task was not cancelled.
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
