/*
 * Downloads run one at a time on the IntentService worker thread, while onStartCommand runs on the
 * main thread as each intent arrives. A cancel is recorded in the shared cancelled set at once, so
 * the download in progress sees it between buffer reads. Data goes to a .part file and is renamed
 * to the target path only once fully read.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to the file TO_PATH, one request at a time; action CANCEL stops the download of
 * FROM_URI. Broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE).
 */
public class FileDownloader extends IntentService {
    private static final String CANCEL = "com.BelvaRix.AghaniMisrya2017.FileDownloader.action.CANCEL";

    /**
     * Synchronized because the main thread adds to it while the worker thread reads and removes.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL.equals(intent.getAction()))
            cancelled.add(intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI"));
        // The cancel intent is still queued, so onHandleIntent clears its entry after any download
        // queued before it has run.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
        if (CANCEL.equals(intent.getAction())) {
            // Clearing the entry here lets a later request for the same uri download normally.
            cancelled.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
        File file = new File(toPath);
        // An existing file counts as done unless OVERWRITE is set, and no network request is made.
        if (file.exists() && !intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.extra.OVERWRITE", false)) {
            broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
            return;
        }
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Any status other than 200, for example 206 or 404, becomes an ERROR broadcast
            // through the catch below.
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException(code + " " + connection.getResponseMessage());
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra("com.BelvaRix.AghaniMisrya2017.extra.UNACCEPTABLE_MIME_TYPES");
            // Prefix match: a refused "text/html" also rejects "text/html; charset=utf-8".
            if (type != null && refused != null)
                for (String mime : refused)
                    if (type.startsWith(mime)) throw new IOException("Unacceptable content type " + type);
            broadcast("DOWNLOADING", fromUri, toPath, autoPlay, null);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                // The cancel check runs after each read, so a cancel stops the copy within one
                // 8192-byte buffer, and the chunk just read is dropped.
                for (int n; (n = in.read(buffer)) != -1 && !cancelled.contains(fromUri); )
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            // Checked again because the loop also ends on a cancel. A cancel that arrives after
            // the last read still discards the finished part file.
            if (cancelled.contains(fromUri)) {
                part.delete();
                broadcast("CANCELLED", fromUri, toPath, autoPlay, null);
            } else if (part.renameTo(file)) {
                broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
            } else {
                // Thrown inside the try, so the catch deletes the part file and broadcasts ERROR.
                throw new IOException("Cannot write " + toPath);
            }
        } catch (IOException e) {
            part.delete();
            broadcast("ERROR", fromUri, toPath, autoPlay, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void broadcast(String what, String fromUri, String toPath, boolean autoPlay, String errorMessage) {
        // Each broadcast repeats FROM_URI, TO_PATH and AUTOPLAY so the requester can tell which
        // download it concerns.
        Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", fromUri);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", toPath);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", autoPlay);
        if (errorMessage != null) intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }
}
