package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track info dialog without extra track info.
 */  
final class AudioPlayerActivityShowTrackTask
  implements Runnable
  {
  final Audio66628 player;
  final AudioItem item;
  
  /**
   * Create a handler instance.
   * @param player the player
   * @param item the selected item
   */
  AudioPlayerActivityShowTrackTask(Audio66628 player, AudioItem item)
    {
    this.player = player;
    this.item = item;
    }
  
  @Override
  public final void run()
    {
    // These are the same steps as the callback with null info, except that finishTrackInfoRequest
    // runs before the fields are set.
    player.removeDialog(3);
    player.clearTrackInfoTask();
    player.finishTrackInfoRequest();
    player.trackTitle = item.getTitle();
    player.artistName = "";
    player.albumName = "";
    player.genreName = "";
    player.extraInfo = "";
    player.trackPath = item.getUri();
    player.updateTrackInfo();
    player.trackInfoShowing = true;
    player.showDialog(2); 
    }  
  }
