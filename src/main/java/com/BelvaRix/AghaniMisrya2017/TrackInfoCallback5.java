/*
 * Handles track info for one item: closes dialog 3, fills the activity's track fields, and opens
 * dialog 2 with them.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback5 implements TrackInfoCallback6 {

    TrackInfoCallback5(Audio66637 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 trackInfo) {
        activity.removeDialog(3);
        activity.infoItem = null;
        activity.trackTitle = item.getTitle();
        // A null trackInfo gives empty strings for artist, album and year, never null.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.getArtist();
            activity.trackAlbum = trackInfo.getAlbum();
            activity.trackYear = trackInfo.getYear();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        // The description comes from the item's genre. A scroll offset of 0 lets ScrollRunnable2
        // bring the view back to the top.
        activity.trackDescription = item.getGenre();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Clearing trackInfoTask means a later cancel through CancelTaskListener2 finds no task to
        // cancel.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    private final Audio66637 activity;
    private final AudioItem item;
}
