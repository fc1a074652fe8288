/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as context.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    final Audio66582 player;

    ShowTrackInfoErrorRunnable(Audio66582 player) {
        this.player = player;
    }

    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
