package com.BelvaRix.AghaniMisrya2017;

final class Audio66518TrackInfoRunnable implements Runnable {
  final Audio66518 audio;
  final AudioItem item;
  final LoadedTrack result;

  Audio66518TrackInfoRunnable(Audio66518 audio, AudioItem item, LoadedTrack result) {
    this.audio = audio;
    this.item = item;
    this.result = result;
  }

  /**
   * Fills and shows dialog 2 from the result first, then sets the track title to the item's URI.
   */
  @Override
  public void run() {
    audio.removeDialog(3);
    audio.setTrackInfo(item, result);
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    audio.setTrackTitle(item.getUri());
  }
}
