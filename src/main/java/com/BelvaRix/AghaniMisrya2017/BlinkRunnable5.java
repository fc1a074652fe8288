package com.BelvaRix.AghaniMisrya2017;

/**
 * Flips the current-time label's visibility once per run.
 */
final class BlinkRunnable5 implements Runnable {
  final Audio66622 audio;
  
  BlinkRunnable5(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.timeCurrentView != null) {
      if (this.audio.blinkVisible) {
        // Visibility 4 is INVISIBLE, which keeps the label's space so the layout doesn't shift
        // while it blinks.
        this.audio.timeCurrentView.setVisibility(0);
      } else {
        this.audio.timeCurrentView.setVisibility(4);
      } 
      this.audio.blinkVisible = !this.audio.blinkVisible;
    } 
  }
}
