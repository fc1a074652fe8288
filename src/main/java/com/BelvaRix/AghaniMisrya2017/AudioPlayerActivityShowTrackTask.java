package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track info dialog without extra track info.
 */  
final class AudioPlayerActivityShowTrackTask
  implements Runnable
  {
  final Audio66629 player;
  final AudioItem item;
  
  /**
   * Create a handler instance.
   * @param player the player
   * @param item the selected item
   */
  AudioPlayerActivityShowTrackTask(Audio66629 player, AudioItem item)
    {
    this.player = player;
    this.item = item;
    }
  
  @Override
  public final void run()
    {
    // These are the same steps as the callback with null info, except that the pending item is
    // cleared before the fields are set.
    player.removeDialog(3);
    player.trackInfoTask = null;
    player.pendingItem = null;
    player.trackInfoTitle = item.getTitle();
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoYear = "";
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.getDescription();
    player.trackInfoScrollY = 0;
    player.showingTrackInfo = true;
    player.showDialog(2); 
    }  
  }
