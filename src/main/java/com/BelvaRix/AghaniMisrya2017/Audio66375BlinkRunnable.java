package com.BelvaRix.AghaniMisrya2017;

import android.view.View;

final class Audio66375BlinkRunnable implements Runnable {
	
	Audio66375BlinkRunnable(Audio66375 parent) {
		this.parent = parent;
	}
	
	/**
	 * Each run flips the visibility, so repeated posts make the time blink. With no view, blinkOn
	 * is left unchanged.
	 */
	public final void run() {
		if (parent.currentTimeView != null) {
			if (parent.blinkOn) {
				parent.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				parent.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			parent.blinkOn = !parent.blinkOn;
		}
	}
	
	private final Audio66375 parent;
}
