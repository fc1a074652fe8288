/*
 * Fills an Audio66501 screen's track-info fields from a lookup result for one item and opens the
 * info dialog.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback implements TrackInfoCallback6 {
    final Audio66501 activity;
    final AudioItem item;

    TrackInfoCallback(final Audio66501 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo2 info) {
        // Closes the loading dialog before the info dialog opens.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; title and description still come from
        // the item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getGenre();
        activity.trackInfoScrollY = 0;
        // The flag and cleared task are set before showDialog(2), so the dialog reads the new
        // state.
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
