/*
 * Scrolls the given ScrollView to the Audio66583 screen's trackInfoScrollY, read when run rather
 * than when built, with x fixed at 0.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
  final Audio66583 audio;
  
  final ScrollView scrollView;
  
  ScrollToRunnable2(Audio66583 audio, ScrollView scrollView) {
    this.audio = audio;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
