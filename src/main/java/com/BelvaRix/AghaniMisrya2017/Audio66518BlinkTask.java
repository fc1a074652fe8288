/*
 * Alternates the current-time view between visible and invisible on each run by flipping the
 * screen's isPlaying field; with no view nothing changes.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class Audio66518BlinkTask implements Runnable {
  final Audio66518 audio;

  Audio66518BlinkTask(Audio66518 audio) {
    this.audio = audio;
  }

  @Override
  public void run() {
    if (audio.currentTimeView != null) {
      if (audio.isPlaying) {
        audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        audio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      audio.isPlaying = !audio.isPlaying;
    }
  }
}
