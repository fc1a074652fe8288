/*
 * Listens for a track load. A loaded track is passed to showTrackInfo with the stored item; errors
 * with codes -1 or -3 store the track id in lastHtml, and any other code is ignored.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66518TrackListener implements TrackLoadListener2 {
  final Audio66518 audio;
  final AudioItem item;

  Audio66518TrackListener(Audio66518 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public void onTrackLoaded(LoadedTrack track) {
    audio.showTrackInfo(item, track);
  }

  @Override
  public void onError(String trackId, int errorCode) {
    String label = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(trackId).toString();
    switch (errorCode) {
      case -1:
      case -3:
        audio.lastHtml = trackId;
        break;
    }
  }
}
