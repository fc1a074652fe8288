/*
 * When the loading dialog is cancelled, cancels the running info task with interruption, forgets
 * the task and its pending item, and removes dialog 3; if no task is set, nothing happens.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
  final Audio66583 audio;
  
  CancelLoadListener(Audio66583 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.audio.infoTask != null) {
      this.audio.infoTask.cancel(true);
      this.audio.infoTask = null;
      this.audio.pendingTrackInfoItem = null;
      this.audio.removeDialog(3);
    } 
  }
}
