/*
 * Each run flips the current-time label between visible and invisible, so posting it repeatedly
 * makes the label blink.
 */
package com.BelvaRix.AghaniMisrya2017;

final class VisibilityToggler implements Runnable {
    final Audio65552 owner;

    VisibilityToggler(Audio65552 audio65552) {
        this.owner = audio65552;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.currentTimeView != null) {
            if (this.owner.pendingBind) {
                this.owner.currentTimeView.setVisibility(0);
            } else {
                this.owner.currentTimeView.setVisibility(4);
            }
            // For example, when pendingBind is true the label is shown and the flag becomes false,
            // so the next run hides it. Invisible (4) keeps the label's space in the layout.
            this.owner.pendingBind = !this.owner.pendingBind;
        }
    }
}
