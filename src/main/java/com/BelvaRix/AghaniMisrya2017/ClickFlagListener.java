/*
 * Click listener that clears showingTrackInfo on the Audio66583 screen for every button, whatever
 * which holds.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
  final Audio66583 audio;
  
  ClickFlagListener(Audio66583 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.audio.showingTrackInfo = false;
  }
}
