/*
 * Scrolls the given ScrollView to x 0 and the parent's trackInfoScrollY, which is read when run
 * executes, not at construction.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.ScrollView;

final class Audio66375ScrollRunnable implements Runnable {
	
	Audio66375ScrollRunnable(Audio66375 parent, ScrollView scrollView) {
		this.parent = parent;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, parent.trackInfoScrollY);
	}
	
	private final Audio66375 parent;
	private final ScrollView scrollView;
}
