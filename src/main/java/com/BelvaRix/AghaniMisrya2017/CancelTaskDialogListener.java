package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
  final Audio66517 audio;

  CancelTaskDialogListener(Audio66517 audio) {
    this.audio = audio;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // With no infoTask nothing happens; otherwise the task is cancelled, and track info and dialog
    // 3 are cleared.
    if (audio.infoTask != null) {
      audio.infoTask.cancel(true);
      Audio66517.resetTrackInfoState(audio);
      Audio66517.clearTrackInfo(audio);
      audio.removeDialog(3);
    }
  }
}
