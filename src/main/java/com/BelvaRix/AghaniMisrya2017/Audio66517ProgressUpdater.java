/*
 * Copies the audio service's playback position into the progress bar and time label, then reposts
 * itself after 1000 ms while playback continues, so the loop ends by itself once playing stops.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66517ProgressUpdater implements Runnable {
  final Audio66517 audio;

  Audio66517ProgressUpdater(Audio66517 audio) {
    this.audio = audio;
  }

  @Override
  public void run() {
    if (audio.audioService != null) {
      if (audio.progressBar != null) {
        int position = audio.audioService.getPosition();
        
        // A position of -1 is still passed to the bar, but the label shows "0:00" instead of a
        // formatted time.
        if (position != -1) {
          audio.progressBar.setProgress(position);
          audio.setCurrentTime(Audio66517.formatTime(position));
        } else {
          audio.progressBar.setProgress(position);
          audio.setCurrentTime("0:00");
        }
        
        if (audio.audioService.isPlaying()) {
          audio.progressBar.postDelayed(audio.progressUpdater, 1000);
        }
      } else {
        Audio66517.resetProgressState();
      }
    }
  }
}
