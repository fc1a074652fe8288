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
        Audio65552.access$3200(this.audioActivity, this.item, this.callback);
        Audio65552.access$4600(this.audioActivity);
        // Set before showDialog(2), which runs onCreateDialog and onPrepareDialog right away, so
        // the dialog already sees it true.
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
        Audio65552.access$4100(this.audioActivity, this.item.getTitle());
    }
}
