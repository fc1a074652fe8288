/*
 * Each run reads the audio service position into the progress bar and time label, using "0:00"
 * when the position is -1. It reposts itself after 1000 ms while playing; without a service it
 * does nothing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66518ProgressUpdater implements Runnable {
  final Audio66518 audio;

  Audio66518ProgressUpdater(Audio66518 audio) {
    this.audio = audio;
  }

  @Override
  public void run() {
    if (audio.audioService != null) {
      if (audio.progressBar != null) {
        int position = audio.audioService.getPosition();
        
        if (position != -1) {
          audio.progressBar.setProgress(position);
          audio.setCurrentTime(TimeFormatter.format(position));
        } else {
          audio.progressBar.setProgress(position);
          audio.setCurrentTime("0:00");
        }
        
        // Rescheduling happens only while playing, so a pause or stop ends the loop and it must be
        // posted again to restart.
        if (audio.audioService.isPlaying()) {
          audio.progressBar.postDelayed(audio.progressUpdater, 1000);
        }
      } else {
        Audio66518.isLogEnabled();
      }
    }
  }
}
