/*
 * Clears showingTrackInfo on Audio66517 when any dialog button is clicked, whichever button it
 * was.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
  final Audio66517 audio;

  DismissFlagClickListener(Audio66517 audio) {
    this.audio = audio;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }
}
