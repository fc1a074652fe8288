/*
 * Scrolls the given ScrollView to the vertical offset stored in trackInfoScrollY, with the
 * horizontal offset at zero.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
  final Audio66629 audio;
  final ScrollView view;

  ScrollRestoreRunnable(Audio66629 audio, ScrollView view) {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }
}
