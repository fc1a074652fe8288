package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class AudioTrackInfoCancelListenerB implements DialogInterface.OnCancelListener {

	final Audio66519 activity;

	AudioTrackInfoCancelListenerB(Audio66519 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when there is no info task. Otherwise the task is cancelled with
		// interruption and dialog 3 is removed.
		if (activity.infoTask == null)
			return;
		activity.infoTask.cancel(true);
		Audio66519.clearPendingTrackInfo(activity);
		Audio66519.resetTrackInfoState(activity);
		activity.removeDialog(3);
	}
}
