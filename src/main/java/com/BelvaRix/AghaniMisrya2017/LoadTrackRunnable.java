/*
 * Shows loaded track details on an Audio66622 screen: it closes dialog 3, stores the item and
 * track as the track info, resets scrollY to the top, sets showingTrackInfo, and requests dialog
 * 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class LoadTrackRunnable implements Runnable {
  final Audio66622 audio;
  
  final AudioItem item;
  
  final LoadedTrack track;
  
  LoadTrackRunnable(Audio66622 audio, AudioItem item, LoadedTrack track) {
    this.audio = audio;
    this.item = item;
    this.track = track;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.track);
    this.audio.scrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // setTrackTitle runs only after dialog 2 has been requested.
    this.audio.setTrackTitle(this.item.getUri());
  }
}
