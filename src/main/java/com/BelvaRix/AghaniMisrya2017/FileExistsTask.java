package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the UI thread, then tells its check whether the file still exists. */
final class FileExistsTask extends AsyncTask {
    FileExistsTask(FileExistsCheck check) {
        this.check = check;
    }

    private final FileExistsCheck check;

    @Override
    protected final Object doInBackground(Object[] params) {
        File file = new File((String) params[0]);
        file.delete();
        return Boolean.valueOf(file.exists());
    }

    @Override
    protected final void onPostExecute(Object exists) {
        check.onChecked((Boolean) exists);
    }
}
