package com.BelvaRix.AghaniMisrya2017;

/**
 * Fills in the info for item from a loaded track, then shows dialog 2.
 */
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
    Audio66622.access$3200(this.audio, this.item, this.track);
    Audio66622.access$4600(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // access$4100 runs only after dialog 2 has been requested.
    Audio66622.access$4100(this.audio, this.item.getUri());
  }
}
