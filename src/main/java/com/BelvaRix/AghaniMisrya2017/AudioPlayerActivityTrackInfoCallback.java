package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows the track info dialog when the track info is ready.
 */  
final class AudioPlayerActivityTrackInfoCallback
  implements TrackInfoCallback6
  {
  final Audio66628 player;
  final AudioItem item;
  
  /**
   * Create a handler instance.
   * @param player the player
   * @param item the selected item
   */
  AudioPlayerActivityTrackInfoCallback(Audio66628 player, AudioItem item)
    {
    this.player = player;
    this.item = item;
    }
  
  @Override
  public final void onTrackInfoReady(TrackInfo2 trackInfo)
    {
    // Dialog 3 is removed and the task reference cleared before any field is filled.
    player.removeDialog(3);
    player.clearTrackInfoTask();
    player.trackTitle = item.getTitle();
    // A null info still opens the dialog, with artist, album and genre set to empty strings.
    if (trackInfo!=null)
      {
      player.artistName = trackInfo.getArtist();
      player.albumName = trackInfo.getAlbum();
      player.genreName = trackInfo.getGenre();
      }
    else
      {
      player.artistName = "";
      player.albumName = "";
      player.genreName = "";
      }
    player.extraInfo = "";
    player.trackPath = item.getUrl();
    // updateTrackInfo runs only after every field is set. The request is finished before dialog 2
    // opens.
    player.updateTrackInfo();
    player.trackInfoShowing = true;
    player.finishTrackInfoRequest();
    player.showDialog(2);
    }  
  }
