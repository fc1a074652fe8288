package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio66629 playback service connection handler.
 */
final class AudioPlayerActivityLegacyServiceConnection
  implements ServiceConnection
  {
  final Audio66629 player;
  
  /**
   * Create service connection handler instance.
   * @param player the player
   */  
  AudioPlayerActivityLegacyServiceConnection(Audio66629 player)
    {
    this.player = player;
    }
    
  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder)
    {
    // The binder must come from a service that returns a ServiceBinder; any other binder type
    // makes this cast throw ClassCastException.
    player.audioService = (AudioService)((ServiceBinder)binder).getService();
    player.bound = true;
    player.updateSeekBar();
    // A paused service makes the time start blinking before the playlists are reconciled.
    if (player.audioService.getState() == PlaybackState.Paused) player.startBlinking();
    if (player.playlist!=null && player.audioService!=null)
      {
      Playlist old = player.audioService.getPlaylist();
      // If the service has no playlist or an empty one, it takes the player's playlist. A non-empty
      // service copy of the same playlist wins, and the player adopts it.
      if (old==null || old.size()==0)
        {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.syncPlaylist();
        player.audioService.setAutoPlay(Audio66629.defaultFlag);
        }
      else
        {
        if (player.playlist.isSameAs(old))
          {
          player.playlist = old;
          player.audioService.syncPlaylist();
          player.audioService.setAutoPlay(Audio66629.defaultFlag);
          PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
          if (adapter!=null) adapter.setPlaylist(old);
          }
        }        
      if (player.pendingSelection)
        {
        player.playTrack(0);
        player.pendingSelection = false;
        }     
      }
    player.updateShuffleIcon(player.getPlaylistMode());
    player.updateRepeatIcon(player.getRepeatMode());
    }

  @Override
  public final void onServiceDisconnected(ComponentName className)
    {
    // Only the bound flag is cleared; the service reference stays set.
    player.bound = false;
    }  
  }
