/*
 * Background pass that brings each playlist item's cache entry in line with the network and the
 * playback service, then refreshes the list adapter on the UI thread if any entry changed. Per
 * item it clears cached flags that no longer hold, starts queued downloads over Wi-Fi, stops
 * playing or streaming entries that are not current, and stamps the current item as PLAYING,
 * STREAMING or PAUSED. Cancellation stops the loop between items and suppresses the refresh.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
  /**
   * Must be set before execute; doInBackground dereferences it at once.
   */
  Audio66583 audio;
  
  // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
  @Override
  protected final Object doInBackground(Object... params) {
    boolean changed;
    if (this.audio.playlist != null && this.audio.cacheService != null) {
      boolean available = ConnectivityHelper.isOnline();
      boolean downloadAllowed = ConnectivityHelper.isWifiConnected();
      if (this.audio.audioService != null) {
        boolean samePlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
        // When the service holds a different playlist, every item is compared against
        // AudioItem.empty() instead of the service's current item.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel leaves the remaining items
        // untouched.
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioItem = this.audio.playlist.getItem(i);
          if (audioItem != null) {
            String uri = audioItem.getUri();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            // Items with no cache entry skip these checks, but can still be stamped below when
            // they are current.
            if (this.audio.cacheService.containsItem(uri)) {
              CacheItem cacheItem = this.audio.cacheService.getItem(uri);
              // The cached flag is cleared when the network is unavailable or isCachedLocally rejects
              // the id.
              if (cacheItem.isCached() && !(available && this.audio.isCachedLocally(uri))) {
                this.audio.cacheService.setItemFlag(uri, false);
                changed = true;
              } 
              CacheState cacheState = cacheItem.getState();
              // Queued downloads start only on Wi-Fi and only for cacheable, non-local items; this
              // branch never sets changed.
              if (downloadAllowed && cacheState == CacheState.QUEUED) {
                if (audioItem.isCacheable() && !audioItem.getSource().isLocal())
                  this.audio.cacheService.downloadFile(audioItem.getUri(), false, false); 
              } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                // A playing or streaming entry that is not the service's current item is reset to
                // STOPPED.
                this.audio.cacheService.setItemStatus(uri, CacheState.STOPPED);
                changed = true;
              } 
            } 
            // These branches set changed on every pass, so while the current item plays or is
            // paused, each pass ends with an adapter refresh.
            if (samePlaylist && isCurrent) {
              if (this.audio.audioService.isPlaying()) {
                if (this.audio.audioService.isStreaming()) {
                  this.audio.cacheService.setItemStatus(uri, CacheState.STREAMING);
                  changed = true;
                } else {
                  this.audio.cacheService.setItemStatus(uri, CacheState.PLAYING);
                  changed = true;
                } 
              } else if (this.audio.audioService.isPaused()) {
                this.audio.cacheService.setItemStatus(uri, CacheState.PAUSED);
                changed = true;
              } 
            } 
          } 
        } 
      } else {
        // Without the playback service, only stale cached flags are cleared; play states are left
        // as they are.
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioItem = this.audio.playlist.getItem(i);
          if (audioItem != null) {
            String uri = audioItem.getUri();
            if (this.audio.cacheService.containsItem(uri) && this.audio.cacheService.getItem(uri).isCached() && !(available && this.audio.isCachedLocally(uri))) {
              this.audio.cacheService.setItemFlag(uri, false);
              changed = true;
            } 
          } 
        } 
      } 
    } else {
      changed = false;
    } 
    // Boxed for the untyped AsyncTask result; onPostExecute unboxes it.
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    if (!isCancelled() && changed.booleanValue()) {
      // A null adapter is skipped; otherwise notifyDataSetChanged redraws the rows with the new
      // cache states.
      BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (baseAdapter != null)
        baseAdapter.notifyDataSetChanged(); 
    } 
  }
}
