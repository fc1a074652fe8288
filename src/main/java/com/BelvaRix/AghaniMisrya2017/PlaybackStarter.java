/*
 * Runnable that switches Audio65552 to the track-info view for one item: it closes dialog 3,
 * applies the item's info, resets scrolling, shows dialog 2 and sets the title.
 */
package com.BelvaRix.AghaniMisrya2017;

final class PlaybackStarter implements Runnable {
    final Audio65552 audioActivity;
    final LoadedTrack callback;
    final AudioItem item;

    PlaybackStarter(Audio65552 audio65552, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audioActivity = audio65552;
        this.item = audioItem;
        this.callback = loadedTrack;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audioActivity.removeDialog(3);
        this.audioActivity.applyTrackInfo(this.item, this.callback);
        // The scroll position and the showingTrackInfo flag are set before showDialog(2), so both
        // are already in place when that dialog is shown.
        this.audioActivity.trackInfoScrollY = 0;
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
        this.audioActivity.setTrackTitle(this.item.getTitle());
    }
}
