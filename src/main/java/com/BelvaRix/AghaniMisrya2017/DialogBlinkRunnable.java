package com.BelvaRix.AghaniMisrya2017;

final class DialogBlinkRunnable implements Runnable {

	final Audio66519 activity;

	DialogBlinkRunnable(Audio66519 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.refreshIndicator != null) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the indicator's layout space;
			// each run flips the state.
			if (activity.blinkOn)
				activity.refreshIndicator.setVisibility(0);
			else
				activity.refreshIndicator.setVisibility(4);
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
