package com.BelvaRix.AghaniMisrya2017;

/**
 * Fills the track info from the loaded stream metadata and shows it.
 */  
final class AudioPlayerActivityLegacyPlayTask
  implements Runnable
  {
  final Audio66629 player;
  final AudioItem item;
  final LoadedTrack file;
  
  
  /**
   * Create a handler instance.
   * @param player the player
   * @param item the selected item
   * @param file the loaded track
   */
  AudioPlayerActivityLegacyPlayTask(Audio66629 player, AudioItem item, LoadedTrack file)
    {
    this.player = player;
    this.item = item;
    this.file = file;
    }
  
  @Override
  public final void run()
    {
    // The order is: remove dialog 3, fill info, reset its scroll, show dialog 2, then set the track
    // title from this item's key.
    player.removeDialog(3);
    player.fillTrackInfo(item, file);
    player.trackInfoScrollY = 0;
    player.showingTrackInfo = true;
    player.showDialog(2);
    player.setTrackTitle(item.getUri());
    }  
  }
