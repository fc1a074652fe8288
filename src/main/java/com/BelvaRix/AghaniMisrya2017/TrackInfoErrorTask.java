/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, using
 * Audio66641 as the context.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
  final Audio66641 audio;

  TrackInfoErrorTask(Audio66641 audio) {
    this.audio = audio;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
