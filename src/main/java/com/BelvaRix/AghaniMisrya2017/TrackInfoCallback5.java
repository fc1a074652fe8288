package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback5 implements TrackInfoCallback6 {

    TrackInfoCallback5(Audio66637 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * The old dialog and info are cleared before the fields are refilled.
     */
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        activity.dismissTrackInfo();
        activity.trackInfoTitle = item.getTitle();
        // Null info leaves artist, album and year empty. Title and genre always come from the
        // item, and shoutcast is always blanked.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        activity.updateTrackInfoText();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoDialog();
        activity.showDialog(2);
    }

    private final Audio66637 activity;
    private final AudioItem item;
}
