/*
 * Clears the track-info flag on an Audio66501 screen when a dialog button is pressed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio66501 activity;

    DialogClickListener2(final Audio66501 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button) {
        // Every button has the same effect; which button is ignored.
        activity.showingTrackInfo = false;
    }
}
