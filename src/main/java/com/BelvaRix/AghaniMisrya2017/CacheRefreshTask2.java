/*
 * Runs in the background to bring the cache service's records in line with the active playlist of
 * Audio66622, then refreshes the list adapter if anything changed. For each cached playlist item
 * it clears the saved flag when the device is offline or the file is missing. With an audio
 * service present, it also starts wifi downloads of queued items, resets stale PLAYING or
 * STREAMING states to STOPPED, and marks the service's current item from live playback. The audio
 * field must be set before execute, since doInBackground dereferences it at once.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
  Audio66622 audio;

  @Override
  protected Object doInBackground(Object[] params) {
    boolean changed = false;
    
    // Without a playlist or a cache service the task returns false, so onPostExecute does no
    // refresh.
    if (audio.activePlaylist != null && audio.audioCacheService != null) {
      boolean connected = ConnectivityHelper.isOnline();
      boolean wifi = ConnectivityHelper.isWifiConnected();
      
      if (audio.audioService != null) {
        // The service's current item counts only when the service holds this same playlist;
        // otherwise an empty item is used for the comparisons.
        boolean serviceHasSamePlaylist = audio.activePlaylist.isSameAs(audio.audioService.getPlaylist());
        AudioItem currentItem = serviceHasSamePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
        int size = audio.activePlaylist.size();
        
        for (int i = 0; i < size; i++) {
          // Cancellation is checked before each item, so a cancelled run stops early;
          // onPostExecute then skips the refresh.
          if (isCancelled()) {
            break;
          }
          
          AudioItem item = audio.activePlaylist.getItem(i);
          if (item != null) {
            String id = item.getUri();
            boolean isCurrentItem = item.isSameAs(currentItem);
            
            if (audio.audioCacheService.containsItem(id)) {
              CacheItem cacheItem = audio.audioCacheService.getItem(id);
              
              if (cacheItem.isCached()) {
                // The saved flag is cleared unless the device is connected and this id's cached
                // file is there.
                boolean playing = connected && audio.isCachedFileAvailable(id);
                if (!playing) {
                  audio.audioCacheService.setItemFlag(id, false);
                  changed = true;
                }
              }
              
              CacheState state = cacheItem.getState();
              // A download starts only on wifi, only for QUEUED items, and only when the item is
              // cacheable and its source is not local.
              if (wifi && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  audio.audioCacheService.downloadFile(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceHasSamePlaylist || !isCurrentItem)) {
                // A PLAYING or STREAMING state on any row other than the service's current item of
                // this playlist is reset to STOPPED.
                audio.audioCacheService.setItemStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            
            // The current item's status is set from the live service even when the cache has no
            // entry for its id: STREAMING while a stream plays, PLAYING for other playback, PAUSED
            // when paused. A stopped service leaves the status unchanged. For example, if the
            // third item is current and paused, it becomes PAUSED.
            if (serviceHasSamePlaylist && isCurrentItem) {
              if (audio.audioService.isPlaying()) {
                if (audio.audioService.isStreaming()) {
                  audio.audioCacheService.setItemStatus(id, CacheState.STREAMING);
                  changed = true;
                } else {
                  audio.audioCacheService.setItemStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              } else if (audio.audioService.isPaused()) {
                audio.audioCacheService.setItemStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // With no audio service only the saved-flag check runs; downloads and status updates are
        // skipped.
        int size = audio.activePlaylist.size();
        
        for (int i = 0; i < size; i++) {
          if (isCancelled()) {
            break;
          }
          
          AudioItem item = audio.activePlaylist.getItem(i);
          if (item != null) {
            String id = item.getUri();
            
            if (audio.audioCacheService.containsItem(id)) {
              CacheItem cacheItem = audio.audioCacheService.getItem(id);
              if (cacheItem.isCached()) {
                boolean playing = connected && audio.isCachedFileAvailable(id);
                if (!playing) {
                  audio.audioCacheService.setItemFlag(id, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    } else if (audio.activePlaylist == null || audio.audioCacheService == null) {
      return Boolean.valueOf(false);
    }
    
    return Boolean.valueOf(changed);
  }

  @Override
  protected void onPostExecute(Object result) {
    Boolean changed = (Boolean) result;
    // The adapter is refreshed only when the run was not cancelled and reported a change.
    if (!isCancelled() && changed.booleanValue()) {
      BaseAdapter base = (BaseAdapter) audio.getListAdapter();
      if (base != null) {
        base.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onCancelled() {
  }
}
