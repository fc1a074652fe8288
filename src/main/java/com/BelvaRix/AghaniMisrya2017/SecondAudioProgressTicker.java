/*
 * The same per-second update for an Audio66623 screen: the service position drives the seek bar
 * and time label, and seekBarUpdater is reposted after 1000 ms only while the service is playing.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SecondAudioProgressTicker implements Runnable {
  final Audio66623 audio;
  
  SecondAudioProgressTicker(Audio66623 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.audioService != null) {
      if (this.audio.seekBar != null) {
        int i = this.audio.audioService.getPosition();
        // -1 is written to the bar as is, and the label shows 0:00.
        if (i != -1) {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime(TimeFormatter.format(i));
        } else {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime("0:00");
        } 
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L); 
        return;
      } 
      Audio66623.isNewTheme();
    } 
  }
}
