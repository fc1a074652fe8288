/*
 * Clears showingTrackInfo on the activity when any dialog button is clicked, whatever its which
 * value.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

    DialogClickListener3(Audio66637 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    private final Audio66637 activity;
}
