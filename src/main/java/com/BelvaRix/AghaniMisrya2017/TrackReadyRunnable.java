package com.BelvaRix.AghaniMisrya2017;

final class TrackReadyRunnable implements Runnable {

    final Audio66582 activity;
    final AudioItem item;
    final LoadedTrack callback;

    TrackReadyRunnable(Audio66582 paramAudio, AudioItem paramAudioItem, LoadedTrack paramAudioStreamCallback) {
        this.activity = paramAudio;
        this.item = paramAudioItem;
        this.callback = paramAudioStreamCallback;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog(2),
     * and access$4100 runs last with the item id.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Audio66582.access$3200(this.activity, this.item, this.callback);
        Audio66582.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio66582.access$4100(this.activity, this.item.getUri());
    }
}
