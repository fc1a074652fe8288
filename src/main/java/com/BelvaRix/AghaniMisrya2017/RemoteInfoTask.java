/*
 * Runs in two steps: doInBackground takes the url as params[0] and builds a TrackInfo2 from the
 * retriever's tags off the main thread, then onPostExecute hands that result to the listener. If
 * the task is cancelled, onCancelled drops the listener instead, so no result reaches it.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its url with MediaMetadataRetriever, like MetadataLoadTask
 * does for an asset. Stays TrackInfo2.empty() when the url cannot be read.
 */
final class RemoteInfoTask extends AsyncTask implements MetadataTask2 {
    private TrackInfoCallback6 listener;

    RemoteInfoTask(TrackInfoCallback6 listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        TrackInfo2 result = TrackInfo2.empty();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A url that cannot be opened throws a RuntimeException here, so result keeps the
            // empty info.
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            // If there is no artist tag, the album artist is used; any other missing tag reaches
            // the builder as null.
            result = new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                            ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs in finally, so the retriever is freed whether reading succeeded or
                // failed.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The listener is null once onCancelled has run, so this check also covers a cancel that
        // came late.
        if (isCancelled() || this.listener == null) {
            return;
        }
        this.listener.onTrackInfo((TrackInfo2) obj);
    }
}
