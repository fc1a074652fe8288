/*
 * Closes loading dialog 3 on Audio66623 and shows the long "unable to get track info" Toast; it
 * must be run on the UI thread.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class PlayerTrackInfoErrorToastAlt implements Runnable {
    final Audio66623 screen;

    PlayerTrackInfoErrorToastAlt(Audio66623 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void run() {
        screen.removeDialog(3);
        Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
