package com.BelvaRix.AghaniMisrya2017;

final class TrackReadyRunnableAlt implements Runnable {

    final Audio66583 activity;
    final AudioItem item;
    final LoadedTrack callback;

    TrackReadyRunnableAlt(Audio66583 paramAudio, AudioItem paramAudioItem, LoadedTrack paramAudioStreamCallback) {
        this.activity = paramAudio;
        this.item = paramAudioItem;
        this.callback = paramAudioStreamCallback;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog(2),
     * and the track title is set last from the item URI.
     */
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.callback);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.setTrackTitle(this.item.getUri());
    }
}
