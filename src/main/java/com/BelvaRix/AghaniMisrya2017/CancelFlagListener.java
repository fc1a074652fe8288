/*
 * Cancel listener that clears showingTrackInfo on the Audio66583 screen, so the track-info dialog
 * no longer counts as shown.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
  final Audio66583 audio;
  
  CancelFlagListener(Audio66583 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.audio.showingTrackInfo = false;
  }
}
