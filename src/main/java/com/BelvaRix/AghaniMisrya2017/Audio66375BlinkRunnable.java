/*
 * Flips the parent's current-time view between visible and invisible on each run, with
 * parent.suspended as the toggle; when the view is null, neither changes.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class Audio66375BlinkRunnable implements Runnable {
	
	Audio66375BlinkRunnable(Audio66375 parent) {
		this.parent = parent;
	}
	
	public final void run() {
		if (parent.timeCurrentView != null) {
			if (parent.suspended) {
				parent.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				parent.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// After a run, suspended true means the view has just been hidden.
			parent.suspended = !parent.suspended;
		}
	}
	
	private final Audio66375 parent;
}
