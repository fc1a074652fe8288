package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track info dialog when the track info is ready.
 */  
final class AudioPlayerActivityLegacyTrackInfoCallback
  implements TrackInfoCallback6
  {
  final Audio66629 player;
  final AudioItem item;
  
  /**
   * Create a handler instance.
   * @param player the player
   * @param item the selected item
   */
  AudioPlayerActivityLegacyTrackInfoCallback(Audio66629 player, AudioItem item)
    {
    this.player = player;
    this.item = item;
    }
  
  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo)
    {
    // Dialog 3 is removed and the task reference cleared before any field is filled.
    player.removeDialog(3);
    player.trackInfoTask = null;
    player.trackInfoTitle = item.getTitle();
    // A null info still opens the dialog, with artist, album and year set to empty strings.
    if (trackInfo!=null)
      {
      player.trackInfoArtist = trackInfo.getArtist();
      player.trackInfoAlbum = trackInfo.getAlbum();
      player.trackInfoYear = trackInfo.getYear();
      }
    else
      {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
      }
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.getDescription();
    // The scroll offset is reset only after every field is set. The request is finished before
    // dialog 2 opens.
    player.trackInfoScrollY = 0;
    player.showingTrackInfo = true;
    player.pendingItem = null;
    player.showDialog(2);
    }  
  }
