/*
 * Reads a track's tags off the UI thread and delivers them to a listener. doInBackground opens the
 * AssetFileDescriptor passed as the first parameter with MediaMetadataRetriever and builds a
 * TrackInfo2 from the extracted tags. onPostExecute hands that result to the listener unless the
 * task was cancelled or has no listener.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements MetadataTask2 {
    private TrackInfoCallback6 listener;

    public MetadataLoadTask(TrackInfoCallback6 trackMetadataListener) {
        this.listener = trackMetadataListener;
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
        // Dropping the listener makes any later delivery a no-op and releases the task's hold on
        // it.
        this.listener = null;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        TrackInfo2 trackMetadata = (TrackInfo2) obj;
        // The listener test also covers a task that was built with a null listener.
        if (isCancelled() || this.listener == null) {
            return;
        }
        this.listener.onTrackInfo(trackMetadata);
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        // Stays TrackInfo2.empty() when params[0] is null or reading the source throws.
        TrackInfo2 result = TrackInfo2.empty();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                try {
                    AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) params[0];
                    // Only the descriptor's slice is read, from its start offset for its length,
                    // so an asset stored inside a larger file is read from the right place.
                    mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // Artist falls back to key 13 when key 2 yields null. Other tags stay null
                    // when the file lacks them, since extractMetadata returns null for a missing
                    // key.
                    result = new TrackMetadataBuilder().title(mediaMetadataRetriever.extractMetadata(7)).artist(mediaMetadataRetriever.extractMetadata(2) != null ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13)).album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    // Runs whether or not extraction failed, so the retriever is released whenever
                    // a source was given. release declares IOException here, so that exception has
                    // to be caught.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
