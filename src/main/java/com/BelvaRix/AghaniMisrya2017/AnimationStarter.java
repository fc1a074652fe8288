/*
 * Deferred task that starts an animation on a view held only weakly, so a queued run does not keep
 * the view alive.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        // Skips the run when the view was collected, no animation was given, or the view is GONE
        // (visibility 8).
        if (view == null || animation == null || view.getVisibility() == 8) {
            return;
        }
        view.startAnimation(animation);
    }
}
