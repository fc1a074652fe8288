package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Audio66515 activity;

    TrackInfoFallbackRunnable(Audio66515 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Opens dialog 2 using only the item's name and details, with every tag field blank.
        this.activity.removeDialog(3);
        Audio66515.clearTrackInfo(this.activity);
        Audio66515.namePlaybackCompletionListener(this.activity);
        this.activity.trackInfoName = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoTitle = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoDetails = this.item.getDescription();
        Audio66515.resetTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
