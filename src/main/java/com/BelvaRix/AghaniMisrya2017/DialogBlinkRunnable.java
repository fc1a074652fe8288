package com.BelvaRix.AghaniMisrya2017;

final class DialogBlinkRunnable implements Runnable {

	final Audio66510 activity;

	DialogBlinkRunnable(Audio66510 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.timeCurrent != null) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the time's layout space;
			// each run flips the state.
			if (activity.trackInfoReady)
				activity.timeCurrent.setVisibility(0);
			else
				activity.timeCurrent.setVisibility(4);
			activity.trackInfoReady = !activity.trackInfoReady;
		}
	}
}
