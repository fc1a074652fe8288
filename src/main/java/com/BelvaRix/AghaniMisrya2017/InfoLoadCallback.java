package com.BelvaRix.AghaniMisrya2017;

final class InfoLoadCallback implements TrackInfoCallback6 {
    final AudioItem item;
    final Audio66515 activity;

    InfoLoadCallback(Audio66515 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        // A null info still opens dialog 2, with artist, album and year empty. Title and description
        // always come from the item.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The stream field is always blanked, even when info is present.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.metadataTask = null;
        this.activity.showDialog(2);
    }
}
