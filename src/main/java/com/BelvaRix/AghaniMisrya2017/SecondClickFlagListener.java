/*
 * Click listener that clears showingTrackInfo on the Audio66622 screen for any button pressed,
 * whatever which holds.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class SecondClickFlagListener implements DialogInterface.OnClickListener {
  final Audio66622 audio;
  
  SecondClickFlagListener(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.audio.showingTrackInfo = false;
  }
}
