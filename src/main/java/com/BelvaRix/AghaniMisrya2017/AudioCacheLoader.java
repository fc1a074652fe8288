/*
 * Handles each queued intent on the IntentService worker thread. It reads the file named by the
 * FILENAME extra with AudioCacheMap.read, then broadcasts the map. The file name is always echoed
 * back so receivers can match the reply.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache from the app's private file FILENAME and broadcasts it in AUDIO_CACHE with LOADED
 * (an empty cache when there is no such file yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
        Intent broadcast = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.LOADED");
        try {
            // openFileInput throws FileNotFoundException for a missing file, which becomes an
            // empty map below, still sent under LOADED.
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                broadcast.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_CACHE", AudioCacheMap.read(in));
            } finally {
                // Closed in finally, so a failed read still releases the file.
                in.close();
            }
        } catch (FileNotFoundException e) {
            broadcast.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            broadcast.setAction("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
