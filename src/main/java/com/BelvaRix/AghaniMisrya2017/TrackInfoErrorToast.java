/*
 * Closes dialog 3 on the Audio66583 screen and shows unable_to_get_track_info as a long toast
 * (duration 1).
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
  final Audio66583 audio;
  
  TrackInfoErrorToast(Audio66583 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
