package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes the states of the playlist items with the audio cache.
 */
final class AudioPlayerActivityCacheSyncTask
  extends AsyncTask<Object, Object, Boolean>
  {
  /**
   * This must be set before execute. The player's fields are then read from the background thread.
   */
  Audio66628 player;
  
  @Override
  protected final Boolean doInBackground(Object... arg0)
    {
    // result becomes true whenever an item flag or status changes, and only then is the list
    // refreshed.
    boolean result = false;
    if (player.queue==null || player.cacheService==null)
      {
      result = false;
      }
    else
      {
      boolean wifi = ConnectivityHelper.isWifiAvailable();
      boolean connected = ConnectivityHelper.isOnline();
      if (player.service!=null)
        {
        // Items count as current only when the player's queue matches the service playlist.
        // Otherwise the empty item is used, so no entry matches.
        boolean isPlaying = player.queue.isSameAs(player.service.getPlaylist());
        AudioItem item = isPlaying ? player.service.getCurrentItem() : AudioItem.empty();
        int count = player.queue.size();
        // Cancellation is checked before each item, so a cancelled sync stops partway through the
        // queue.
        for (int i=0; i<count && !isCancelled(); i++)
          {
          AudioItem audioItem = player.queue.getItem(i);
          if (audioItem==null) continue;
          String key = audioItem.getUri();
          boolean current = audioItem.isSameAs(item);
          if (player.cacheService.containsItem(key))
            {
            CacheItem cacheItem = player.cacheService.getItem(key);
            // the cached flag is kept only with wifi and the player's consent
            if (cacheItem.isCached() && !(wifi && player.shouldPurgeCache(key)))
              {
              player.cacheService.setItemFlag(key, false);
              result = true;
              }
            CacheState state = cacheItem.getState();
            // A queued item starts downloading only when online, when it needs a download, and
            // when its source is not streamable.
            if (connected && state==CacheState.QUEUED)
              {
              if (audioItem.isCacheable())
                if (!audioItem.getSource().isLiveStream()) player.cacheService.downloadFile(audioItem.getUri(), false, false);                
              }
            else if ((state==CacheState.PLAYING || state==CacheState.STREAMING) && (!isPlaying || !current))
              {
              // Playing or streaming entries that are not the service's current item are reset to
              // STOPPED.
              player.cacheService.setItemStatus(key, CacheState.STOPPED);
              result = true;
              }            
            }
          // The current item mirrors the service state: streaming, playing or paused. A stopped
          // service leaves its status unchanged.
          if (isPlaying && current)
            {
            if (player.service.isPlaying())
              {
              if (player.service.isStreaming())
                {
                player.cacheService.setItemStatus(key, CacheState.STREAMING);
                result = true;
                }
              else
                {
                player.cacheService.setItemStatus(key, CacheState.PLAYING);
                result = true;
                }
              }
            else if (player.service.isPaused())
              {
              player.cacheService.setItemStatus(key, CacheState.PAUSED);
              result = true;
              }
            }
          }
        }
      else
        {
        // Without a playback service only the cached flag is reconciled; no states change.
        int count = player.queue.size();
        for (int i=0; i<count && !isCancelled(); i++)
          {
          AudioItem audioItem = player.queue.getItem(i);
          if (audioItem==null) continue;
          String key = audioItem.getUri();
          if (player.cacheService.containsItem(key) && player.cacheService.getItem(key).isCached() && !(wifi && player.shouldPurgeCache(key)))
            {
            player.cacheService.setItemFlag(key, false);
            result = true;
            }
          }
        }
      }
    return new Boolean(result);
    }
  
  @Override
  protected final void onPostExecute(Boolean result)
    {
    boolean update = result.booleanValue();
    // A cancelled task never touches the adapter, even if it changed items.
    if (!isCancelled() && update)
      {
      BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
      if (adapter!=null) adapter.notifyDataSetChanged();
      }    
    }
  
  @Override
  protected final void onCancelled()
    {
    }  
  }
