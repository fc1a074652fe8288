/*
 * Runs on the IntentService worker thread, one intent at a time. It writes the AudioCacheMap
 * carried by the intent into the named private file, then broadcasts the outcome with the file
 * name so receivers can match it to their request.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the cache handed over in AUDIO_CACHE to the app's private file FILENAME; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                // Closing flushes the buffered bytes, so the file is complete only after this. It
                // runs even when write throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The action ends in SAVED or ERROR, so receivers filter on that suffix.
        Intent broadcast = new Intent("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
