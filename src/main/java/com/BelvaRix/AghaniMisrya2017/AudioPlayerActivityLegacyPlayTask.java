package com.BelvaRix.AghaniMisrya2017;

/**
 * Plays the loaded track, shows the track info and loads the next track.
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
    // The order is: remove dialog 3, play, fill info, show dialog 2, then load the track after
    // this item's key.
    player.removeDialog(3);
    player.playTrack(item, file);
    player.updateTrackInfo();
    player.trackInfoShowing = true;
    player.showDialog(2);
    player.loadNextTrack(item.getUri());
    }  
  }
