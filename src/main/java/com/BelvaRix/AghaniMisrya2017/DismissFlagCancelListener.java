/*
 * Clears showingTrackInfo on Audio66517 when the dialog is cancelled, marking the track-info
 * dialog as closed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
  final Audio66517 audio;

  DismissFlagCancelListener(Audio66517 audio) {
    this.audio = audio;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
