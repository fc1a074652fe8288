/*
 * Cancel listener that clears showingTrackInfo on the Audio66622 screen when its dialog is
 * cancelled.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class SecondCancelFlagListener implements DialogInterface.OnCancelListener {
  final Audio66622 audio;
  
  SecondCancelFlagListener(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.audio.showingTrackInfo = false;
  }
}
