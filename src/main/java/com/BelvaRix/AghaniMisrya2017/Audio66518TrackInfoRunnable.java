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
   * Fills and shows dialog 2 from the result first, then calls fetchMetadata with the item's id.
   */
  @Override
  public void run() {
    audio.removeDialog(3);
    Audio66518.applyTrackInfo(audio, item, result);
    Audio66518.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Audio66518.fetchMetadata(audio, item.getUri());
  }
}
