/*
 * Handles the binding to the playback service. On connect it stores the service, marks it bound
 * and restores a paused state. It then reconciles the activity's queue with the service playlist
 * and refreshes the button icons. Disconnect only clears the bound flag.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio66628 playback service connection handler.
 */
final class AudioPlayerActivityServiceConnection
  implements ServiceConnection
  {
  final Audio66628 player;
  
  /**
   * Create service connection handler instance.
   * @param player the player
   */  
  AudioPlayerActivityServiceConnection(Audio66628 player)
    {
    this.player = player;
    }
    
  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder)
    {
    player.service = (AudioService)((ServiceBinder)binder).getService();
    player.serviceBound = true;
    player.updateBindState();
    if (player.service.getState() == PlaybackState.Paused) player.restoreState();
    if (player.queue!=null && player.service!=null)
      {
      Playlist old = player.service.getPlaylist();
      // An absent or empty service playlist is replaced by the activity's queue. Otherwise the
      // service keeps its own playlist, and when isDifferent reports a difference, the activity
      // and its adapter adopt it.
      if (old==null || old.size()==0)
        {
        player.service.setPlaylist(player.queue);
        player.service.prepareQueue();
        player.service.setListener(player.notifyListener);
        }
      else
        {
        if (player.queue.isDifferent(old))
          {
          player.queue = old;
          player.service.prepareQueue();
          player.service.setListener(player.notifyListener);
          PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
          if (adapter!=null) adapter.setPlaylist(old);
          }
        }        
      // The current item is shown and caching starts only after the playlists are settled, and
      // only when restoreOnConnect is set.
      if (player.restoreOnConnect)
        {
        player.showCurrentItem();
        player.startCaching();
        }     
      }
    player.configureButtonIcons();
    }

  @Override
  public final void onServiceDisconnected(ComponentName className)
    {
    player.serviceBound = false;
    }  
  }
