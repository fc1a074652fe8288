/*
 * Restores the track info dialog's scroll to the saved vertical offset trackInfoScrollY, keeping
 * the horizontal position at 0.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {

	final Audio66641 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnableB(Audio66641 activity, ScrollView scrollview) {
		this.activity = activity;
		this.scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
