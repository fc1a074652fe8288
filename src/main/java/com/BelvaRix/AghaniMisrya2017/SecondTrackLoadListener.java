/*
 * Passes a loaded track, together with its item, to the Audio66622 screen's loadTrackInfo; on
 * error, it may record the source.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SecondTrackLoadListener implements TrackLoadListener2 {
  final Audio66622 audio;
  
  final AudioItem item;
  
  SecondTrackLoadListener(Audio66622 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackLoaded(LoadedTrack track) {
    this.audio.loadTrackInfo(this.item, track);
  }
  
  @Override
  public final void onError(String source, int code) {
    // Only codes -1 and -3 store source in lastBadHtml; any other code returns without recording
    // anything.
    switch (code) {
      default:
        return;
      case -1:
      case -3:
        break;
    } 
    this.audio.lastBadHtml = source;
  }
}
