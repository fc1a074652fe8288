/*
 * Owns the in-memory audio cache map and coordinates three helper services: a saver and a loader
 * that write and read the map under a file name, and a file downloader that fetches items.
 * Requests arrive either as intents in onStartCommand or as direct calls through LocalBinder. Work
 * is handed off with startService, and results come back as broadcasts to the three receivers
 * registered in onCreate. Those receivers update the shared fields (cache, cacheFileName,
 * pendingFileName and the saving and loading names) and rebroadcast under AudioCache actions. The
 * MetadataTask methods forward to the current map. onDestroy unregisters the receivers, starts a
 * final save and drops the map.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements MetadataTask {
    public AudioCacheService() {
    }

    /**
     * Name of the file the current map came from. Only the loader receiver sets it, on LOADED.
     * requestCache and onDestroy use it to decide what to save, and an empty value makes
     * requestCache load at once instead of saving first.
     */
    String cacheFileName = "";
    /**
     * File whose load waits for the running save of the current cache. requestCache sets it, the
     * saver receiver consumes it, and "" means none.
     */
    String pendingFileName = "";
    boolean saving;
    /**
     * Name of the save in flight. startSaving refuses a second save under the same name, and the
     * saver receiver only handles results that match it. It is null until onCreate sets it to "".
     */
    String savingFileName;
    boolean loading;
    /**
     * Name of the load in flight, used the same way by startLoading and the loader receiver.
     */
    String loadingFileName;
    /**
     * Stored by setCallback and not forwarded; the map's own callback is the ServiceCallback
     * attached in onCreate.
     */
    CacheCallback callback;

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * startSaving casts this to AudioCacheMap to put it in an intent, so it must hold that type.
     * It is null after onDestroy, which every method that forwards to it checks for.
     */
    MetadataTask cache = new AudioCacheMap();

    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        // Initialised first because downloadFile later asks ConnectivityHelper.isOnline before
        // queueing a download.
        ConnectivityHelper.init(this);
        // A fresh map replaces a missing one or the shared EMPTY instance, so the callback below
        // is never attached to EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setCallback(new ServiceCallback(this));

        // Each receiver is registered at most once per instance. The null checks pair with
        // onDestroy, which unregisters the receivers and sets them to null.
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.FileDownloader.broadcast.ERROR");
            // An intent matches a filter only if every category it carries is listed there, so
            // broadcasts that add CATEGORY_DEFAULT get through.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerReceiver(saverReceiver, filter);
                // The saving state starts clean only when the receiver that would clear it has
                // just been registered.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.BelvaRix.AghaniMisrya2017.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) { unregisterReceiver(downloaderReceiver); downloaderReceiver = null; }
        // Resetting savingFileName here lets the final startSaving below pass its duplicate check,
        // even if a save of the same file was in flight.
        if (saverReceiver != null) { unregisterReceiver(saverReceiver); saverReceiver = null; saving = false; savingFileName = ""; }
        if (loaderReceiver != null) { unregisterReceiver(loaderReceiver); loaderReceiver = null; loading = false; loadingFileName = ""; }
        // Runs after the receivers are unregistered, so this service never sees the result of the
        // final save. It does nothing when cacheFileName is empty.
        startSaving(cacheFileName);
        if (cache != null)	cache.setCallback((CacheCallback) null);
        // From here on, the MetadataTask methods return their empty defaults and the download,
        // save and load starters do nothing.
        cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    public static class LocalBinder extends ServiceBinder {
        LocalBinder(AudioCacheService service) {
            super(service);
        }

        @Override
        public AudioCacheService getService() {
            return (AudioCacheService) super.getService();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START does no work of its own; the start command only gets the service created, so its
        // receivers are registered.
        if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.START")) { /*nothing*/ }
        else if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            // A missing or empty name falls back to the default cache file, and LOAD_CACHE uses
            // the same fallback.
            if (fileName == null || fileName.length() == 0)
                fileName = "com.BelvaRix.AghaniMisrya2017_cache.dat";
            startSaving(fileName);
        }
        else if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "com.BelvaRix.AghaniMisrya2017_cache.dat";
            startLoading(fileName);
        }
        else if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DOWNLOAD"))
        {
            String urlString = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            // OVERWRITE becomes the force argument, which skips the already-downloaded shortcut in
            // downloadFile.
            boolean overwrite = intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", false);
            downloadFile(urlString, overwrite, autoplay);
        }
        else if (action.equals("com.BelvaRix.AghaniMisrya2017.AudioCache.action.DELETE"))
        {
            String urlString = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI");
            // The FROM_URI value is passed as the item key, not as a file path.
            deleteCachedFile(urlString);
        }
        // With START_NOT_STICKY, Android does not recreate the service after it is killed unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Passes the map itself in the intent to AudioCacheSaver. Nothing happens for an empty name, a
     * null map or a name already being saved. saving and savingFileName are set before
     * startService so the saver receiver can match the result.
     */
    private void startSaving(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    /**
     * Only the name goes to AudioCacheLoader; the map arrives with the LOADED broadcast and is
     * swapped in by the loader receiver. The same guards as startSaving apply, against
     * loadingFileName.
     */
    final void startLoading(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            // The pending name is cleared only when a load was actually started for it.
            if (fileName.equals(pendingFileName)) pendingFileName = "";
        }
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Reports the error under the FILE extra, with the same ERROR action as broadcastErrorMessage
     * and broadcastGenericError.
     */
    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    // Saves the current cache first when another one is requested; the requested one is loaded afterwards.
    public final void requestCache(String LoadFileName) {
        // An empty name does nothing. With no current cache file the load starts at once. For a
        // different file, e.g. current "a.dat" and request "b.dat", "b.dat" is parked and "a.dat"
        // is saved, and the saver receiver later loads "b.dat". Requesting the current file only
        // clears any parked name.
        if (!(LoadFileName == null || LoadFileName.length() == 0)) {
            if ((cacheFileName == null || cacheFileName.length() == 0))
            {
                startLoading(LoadFileName);
            }
            else if (!LoadFileName.equals(cacheFileName)) {
                pendingFileName = LoadFileName;
                startSaving(cacheFileName);
            }
            else
                pendingFileName = "";
        }
    }

    /**
     * The MetadataTask methods below forward to the current map. While it is null they return
     * false, CacheItem.empty(), CacheState.NONE or "", and the setters do nothing.
     */
    @Override
    public final boolean containsItem(String uri) {
        return cache != null && cache.containsItem(uri);
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final CacheState getItemStatus(String uri) {
        return cache != null ? cache.getItemStatus(uri) : CacheState.NONE;
    }

    @Override
    public final void setItem(String uri, int id, CacheState status) {
        if (cache != null) cache.setItem(uri, id, status);
    }

    @Override
    public final void setItemStatus(String uri, CacheState status) {
        if (cache != null) cache.setItemStatus(uri, status);
    }

    @Override
    public final void setItemPath(String uri, String path) {
        if (cache != null) cache.setItemPath(uri, path);
    }

    @Override
    public final void setItemSize(String uri, int size) {
        if (cache != null) cache.setItemSize(uri, size);
    }

    @Override
    public final void setItemFlag(String uri, boolean flag) {
        if (cache != null) cache.setItemFlag(uri, flag);
    }

    @Override
    public final String getCacheFolder() {
        return cache != null ? cache.getCacheFolder() : "";
    }

    /**
     * Only stores the callback; the map keeps the ServiceCallback set in onCreate.
     */
    @Override
    public final void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean isDownloaded(String uri) {
        return cache != null && cache.isDownloaded(uri);
    }

    @Override
    public final String getItemPath(String uri) {
        return cache != null ? cache.getItemPath(uri) : "";
    }

    @Override
    public final String getItemName(String uri) {
        return cache != null ? cache.getItemName(uri) : "";
    }

    @Override
    public final String createItemPath(String uri) {
        return cache != null ? cache.createItemPath(uri) : "";
    }

    /**
     * Returns true when the item was already present or a download was handed to FileDownloader.
     * It returns false for a null map, an empty URL or no connection. Completion arrives later
     * through FileDownloaderReceiver.
     */
    public final boolean downloadFile(String urlString, boolean force, boolean autoPlay) {
        if (cache != null && !(urlString == null || urlString.length() == 0)) {
            // Without force, an item already marked downloaded whose file still exists is set to
            // READY and announced as ALREADY_IN_CACHE, with no network use. If the file is gone,
            // execution falls through to a fresh download.
            if (!force && cache.isDownloaded(urlString))
            {
                String fileName = cache.getItemPath(urlString);
                File file = new File(fileName);
                if (file.exists()) {
                    cache.setItemStatus(urlString, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", urlString);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", fileName);
                    intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Offline is checked before any status change, so the item keeps its previous state.
            if (!ConnectivityHelper.isOnline()) return false;
            // The folder is created and a new path is stored before the request goes out, so the
            // DOWNLOADING and DOWNLOADED reports carry this path.
            cache.setItemStatus(urlString, CacheState.QUEUED);
            File dir = new File(cache.getCacheFolder());
            dir.mkdirs();
            String fName = cache.createItemPath(urlString);
            cache.setItemPath(urlString, fName);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", urlString);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", cache.getItemPath(urlString));
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", autoPlay);
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.OVERWRITE", false);
            ArrayList<String> mimeTypes = new ArrayList<String>();
            mimeTypes.add("text/html");
            // The downloader gets an audio Accept header and a list that names text/html as
            // unacceptable.
            intent.putStringArrayListExtra("com.BelvaRix.AghaniMisrya2017.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
            startService(intent);
            return true;
        }
        else
            return false;
    }

    /**
     * Only an item in DOWNLOADING gets a CANCEL request to FileDownloader; items in any other
     * state are left as they are. The resulting CANCELLED broadcast updates the status through the
     * receiver.
     */
    public final void cancelDownload(String urlString) {
        if (cache != null && !(urlString == null || urlString.length() == 0)) {
            CacheState status = cache.getItemStatus(urlString);
            if (status == CacheState.QUEUED)
            {
                // queued downloads are not cancelled here
            }
            else if (status == CacheState.DOWNLOADING)
            {
                Intent intent = new Intent("com.BelvaRix.AghaniMisrya2017.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", urlString);
                startService(intent);
            }
        }
    }

    public final boolean deleteCachedFile(String fileName) {
        // Items not marked downloaded are refused with false.
        if (cache == null || fileName == null || fileName.length() <= 0 || !cache.isDownloaded(fileName)) return false;
        String pathName = cache.getItemPath(fileName);
        // An empty stored path does nothing but still returns true.
        if (pathName != null && pathName.length() > 0) {
            File file = new File(pathName);
            if (file.exists()) {
                // An existing file is handed to a FileExistsTask with the item key and path. The
                // flag and status are not changed here.
                FileExistsTask fileDeletedTask = new FileExistsTask(new FileExistsCheck(this, fileName, pathName));
                fileDeletedTask.execute(pathName);
            } else {
                // When the file is already missing, the item is marked not downloaded and READY
                // straight away.
                cache.setItemFlag(fileName, false);
                cache.setItemStatus(fileName, CacheState.READY);
            }
        }
        // True means a deletion was handled or started, not that the file is gone.
        return true;
    }

    final void broadcastErrorMessage(String fileName, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * Sends the shared ERROR action with an empty FILE extra and no message.
     */
    final void broadcastGenericError() {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", fromUri);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fileName, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the enum constant's name, so a listener can turn it back into a value with
        // CacheState.valueOf.
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.STATUS", status.name());
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", fromUri);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", toPath);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.BelvaRix.AghaniMisrya2017.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.FROM_URI", fromUri);
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }
}
