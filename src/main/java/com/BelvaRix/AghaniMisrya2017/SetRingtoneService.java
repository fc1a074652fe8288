package com.BelvaRix.AghaniMisrya2017;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a playlist item to external storage, adds it to the media store and makes it the default
 * sound for RINGTONE_TYPE (a RingtoneManager TYPE_* value). Asset items are read from
 * AUDIO_FOLDER + "/" + uri, other items from their uri. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String result = "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_SET";
        try {
            AudioItem item = intent.getParcelableExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_ITEM");
            String folder = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.AUDIO_FOLDER");
            int type = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
            String uri = item.getUri();

            String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            // The source is opened first, so one that can't be opened leaves no row or file behind.
            InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();

            // From Android 10 the media store writes the file into the shared folder itself;
            // before, the file is written there and then added.
            Uri newUri = null;
            File file = new File(Environment.getExternalStoragePublicDirectory(dirName), name);
            OutputStream out;
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(newUri);
            } else {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
            }

            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }

            if (newUri == null) {
                // A row left from an earlier copy of the same file is replaced.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                newUri = getContentResolver().insert(table, values);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
        } catch (Exception e) {
            result = "com.BelvaRix.AghaniMisrya2017.SetRingtoneService.ERROR";
        }

        Intent broadcast = new Intent();
        broadcast.setAction(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
