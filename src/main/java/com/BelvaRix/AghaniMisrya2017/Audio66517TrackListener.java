package com.BelvaRix.AghaniMisrya2017;

final class Audio66517TrackListener implements TrackLoadListener2 {
  final Audio66641 audio;
  final AudioItem item;

  Audio66517TrackListener(Audio66641 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public void onTrackLoaded(LoadedTrack track) {
    audio.postTrackInfo(item, track);
  }

  @Override
  public void onError(String trackId, int errorCode) {
    String label = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(trackId).toString();
    // Only codes -1 and -3 are handled, by storing the track id in lastBadHtml; every other code is
    // ignored.
    switch (errorCode) {
      case -1:
      case -3:
        audio.lastBadHtml = trackId;
        break;
    }
  }
}
