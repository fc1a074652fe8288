package com.BelvaRix.AghaniMisrya2017;

final class InfoLoadCallback implements TrackInfoCallback6 {
    final AudioItem item;
    final Audio66515 activity;

    InfoLoadCallback(Audio66515 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo2 info) {
        // A null info still opens dialog 2, with artist, title and year empty. Name and details
        // always come from the item.
        this.activity.removeDialog(3);
        Audio66515.clearTrackInfo(this.activity);
        this.activity.trackInfoName = this.item.getTitle();
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoTitle = info.getTitle();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoTitle = "";
            this.activity.trackInfoYear = "";
        }
        // The comment field is always blanked, even when info is present.
        this.activity.trackInfoComment = "";
        this.activity.trackInfoDetails = this.item.getDescription();
        Audio66515.resetTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Audio66515.namePlaybackCompletionListener(this.activity);
        this.activity.showDialog(2);
    }
}
