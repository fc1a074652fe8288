package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
  final Audio66622 audio;

  CancelTaskDialogListener(Audio66622 audio) {
    this.audio = audio;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // With no trackInfoTask nothing happens; otherwise the task is cancelled, and track info and dialog
    // 3 are cleared.
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      audio.trackInfoItem = null;
      audio.trackInfoTask = null;
      audio.removeDialog(3);
    }
  }
}
