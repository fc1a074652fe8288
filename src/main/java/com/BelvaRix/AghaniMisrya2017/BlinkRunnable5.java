/*
 * Each run shows the current-time view (0) or hides it while keeping its space (4), according to
 * blinkVisible, then flips the flag so successive runs alternate; a null view is skipped.
 */
package com.BelvaRix.AghaniMisrya2017;

final class BlinkRunnable5 implements Runnable {
  final Audio66623 audio;
  
  BlinkRunnable5(Audio66623 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    if (this.audio.currentTimeView != null) {
      if (this.audio.blinkVisible) {
        this.audio.currentTimeView.setVisibility(0);
      } else {
        this.audio.currentTimeView.setVisibility(4);
      } 
      this.audio.blinkVisible = !this.audio.blinkVisible;
    } 
  }
}
