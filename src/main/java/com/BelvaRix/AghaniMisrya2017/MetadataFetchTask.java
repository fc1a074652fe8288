package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status page (/7.html) of the server of a live stream and reads it into a LoadedTrack.
 * The page body holds "current listeners,status,peak listeners,max listeners,unique listeners,
 * bitrate,song title". A failure reports its code with the stream url to onError (-1: no page body,
 * -2: the page could not be read, -3: the body is not that list) and then delivers
 * LoadedTrack.empty().
 */
final class MetadataFetchTask extends AsyncTask implements MetadataTask2 {
    private TrackLoadListener2 listener;
    private String url;
    private int result;

    MetadataFetchTask(TrackLoadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        this.url = (String) params[0];
        String page;
        try {
            URL streamUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl.getProtocol(),
                    streamUrl.getHost(), streamUrl.getPort(), "/7.html").openConnection();
            // The server answers a player's request with the stream itself, a browser's with the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1 && out.size() < 8192) {
                    out.write(buffer, 0, n);
                }
                page = out.toString("ISO-8859-1");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            this.result = -2;
            return LoadedTrack.empty();
        } catch (RuntimeException e) {
            this.result = -2;
            return LoadedTrack.empty();
        }
        int start = page.toLowerCase().indexOf("<body>");
        int end = page.toLowerCase().indexOf("</body>");
        if (start < 0 || end < start) {
            this.result = -1;
            return LoadedTrack.empty();
        }
        String[] fields = page.substring(start + 6, end).split(",", 7);
        try {
            return new LoadedTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (RuntimeException e) {
            this.result = -3;
            return LoadedTrack.empty();
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (isCancelled() || this.listener == null) {
            return;
        }
        if (this.result != 0) {
            this.listener.onError(this.url, this.result);
        }
        this.listener.onTrackLoaded((LoadedTrack) obj);
    }
}
