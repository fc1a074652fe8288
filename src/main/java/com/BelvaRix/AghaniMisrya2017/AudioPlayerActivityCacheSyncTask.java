/*
 * Reconciles each playlist item's cache entry with the network, the files on disk and the playback
 * service, off the UI thread. doInBackground returns true whenever it changes a flag or a state.
 * onPostExecute then refreshes the list adapter on the UI thread so the rows redraw. With no
 * playback service bound, only the cached flags are checked.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes the states of the playlist items with the audio cache.
 */
final class AudioPlayerActivityCacheSyncTask
  extends AsyncTask<Object, Object, Boolean>
  {
  Audio66629 player;
  
  @Override
  protected final Boolean doInBackground(Object... arg0)
    {
    boolean result = false;
    // With no playlist or no cache service there is nothing to sync, so no refresh follows.
    if (player.playlist==null || player.audioCacheService==null)
      {
      result = false;
      }
    else
      {
      boolean wifi = ConnectivityHelper.isWifiConnected();
      boolean connected = ConnectivityHelper.isOnline();
      if (player.audioService!=null)
        {
        // An item can be current only when the service plays this same playlist; otherwise the
        // empty item matches none of them.
        boolean isPlaying = player.playlist.isSameAs(player.audioService.getPlaylist());
        AudioItem item = isPlaying ? player.audioService.getCurrentItem() : AudioItem.empty();
        int count = player.playlist.size();
        // Cancelling stops the loop between items, and onPostExecute then skips the refresh.
        for (int i=0; i<count && !isCancelled(); i++)
          {
          AudioItem audioItem = player.playlist.getItem(i);
          if (audioItem==null) continue;
          String key = audioItem.getUri();
          boolean current = audioItem.isSameAs(item);
          if (player.audioCacheService.containsItem(key))
            {
            CacheItem cacheItem = player.audioCacheService.getItem(key);
            // the cached flag is kept only with wifi and the cached file on disk
            if (cacheItem.isCached() && !(wifi && player.isCachedFile(key)))
              {
              player.audioCacheService.setItemFlag(key, false);
              result = true;
              }
            CacheState state = cacheItem.getState();
            // A queued entry starts a download only while online, and only for a cacheable item
            // that is not a live stream.
            if (connected && state==CacheState.QUEUED)
              {
              if (audioItem.isCacheable())
                if (!audioItem.getSource().isLiveStream()) player.audioCacheService.downloadFile(audioItem.getUri(), false, false);                
              }
            else if ((state==CacheState.PLAYING || state==CacheState.STREAMING) && (!isPlaying || !current))
              {
              // A playing or streaming state left on an item that is no longer current is reset.
              // For example, after the service moves from item 2 to item 3, item 2's entry becomes
              // STOPPED.
              player.audioCacheService.setItemStatus(key, CacheState.STOPPED);
              result = true;
              }            
            }
          // The current item's state is then set from the service, with streaming taking
          // precedence over playing. A service that is neither playing nor paused leaves it
          // unchanged.
          if (isPlaying && current)
            {
            if (player.audioService.isPlaying())
              {
              if (player.audioService.isStreaming())
                {
                player.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                result = true;
                }
              else
                {
                player.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                result = true;
                }
              }
            else if (player.audioService.isPaused())
              {
              player.audioCacheService.setItemStatus(key, CacheState.PAUSED);
              result = true;
              }
            }
          }
        }
      else
        {
        int count = player.playlist.size();
        for (int i=0; i<count && !isCancelled(); i++)
          {
          AudioItem audioItem = player.playlist.getItem(i);
          if (audioItem==null) continue;
          String key = audioItem.getUri();
          if (player.audioCacheService.containsItem(key) && player.audioCacheService.getItem(key).isCached() && !(wifi && player.isCachedFile(key)))
            {
            player.audioCacheService.setItemFlag(key, false);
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
    // The adapter is refreshed only when something changed and the task was not cancelled.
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
