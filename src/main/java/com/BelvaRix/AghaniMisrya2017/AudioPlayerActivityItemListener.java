package com.BelvaRix.AghaniMisrya2017;

/**
 * Audio item loader listener.
 */
final class AudioPlayerActivityItemListener
  implements TrackLoadListener2
  {
  final Audio66628 player;
  final AudioItem item;
  
  /**
   * Create instance.
   * @param player the player
   * @param item audio item to be loaded
   */
  AudioPlayerActivityItemListener(final Audio66628 player, final AudioItem item)
    {
    this.player = player;
    this.item = item;
    }
  
  @Override
  public final void onTrackLoaded(final LoadedTrack file)
    {
    player.showTrack(item, file);
    }

  @Override
  public final void onError(final String itemName, final int error)
    {         
    // Only error codes -3 and -1 record the failing item's name. Every other code is ignored and
    // changes nothing.
    switch (error)
      {
      case -3:
      case -1:
        player.errorItemName = itemName;
        break;
      default:
        break;
      }    
    }  
  }
