/*
 * Toggles the current-time view once per run: it shows the view when cursorVisible is true and
 * hides it (INVISIBLE, keeping its layout space) otherwise, then flips the flag. Nothing happens
 * while the view is null, and it never reschedules itself.
 */
package com.BelvaRix.AghaniMisrya2017;

final class CursorBlinker implements Runnable {
    final Audio66528 screen;

    CursorBlinker(Audio66528 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void run() {
        if (screen.currentTimeView != null) {
            if (screen.cursorVisible) {
                screen.currentTimeView.setVisibility(0);
            } else {
                screen.currentTimeView.setVisibility(4);
            }
            screen.cursorVisible = !screen.cursorVisible;
        }
    }
}
