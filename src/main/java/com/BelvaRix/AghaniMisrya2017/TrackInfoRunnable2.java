/*
 * Shows dialog 2 with basic info for one item. It first closes dialog 3 and clears infoItem and
 * trackInfoTask. Only the title and genre come from the item; artist, album, year and shoutcast
 * are set empty.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoRunnable2 implements Runnable {

    TrackInfoRunnable2(Audio66637 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.infoItem = null;
        activity.trackInfoTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getGenre();
        // Offset 0 lets a later ScrollRunnable2 put the view at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio66637 activity;
    private final AudioItem item;
}
