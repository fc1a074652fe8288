package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoRunnable2 implements Runnable {

    TrackInfoRunnable2(Audio66637 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Fallback display with no fetched info. Only title and genre come from the item, and every
     * other field is blanked before dialog 2 opens.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.dismissTrackInfo();
        activity.clearTrackInfoDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        activity.updateTrackInfoText();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio66637 activity;
    private final AudioItem item;
}
