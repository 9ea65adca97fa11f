/*
 * Keeps one in-memory audio cache map and coordinates three background workers around it: a file
 * downloader, a cache saver and a cache loader. Each worker is started with startService, and its
 * result broadcasts are caught by receivers registered in onCreate. A download moves an entry's
 * status from QUEUED to DOWNLOADING, then to DOWNLOADED, CANCELLED or ERROR. Switching cache files
 * happens in sequence: requestCache saves the current file first and parks the new one in
 * pendingLoad until the saver receiver reports back. The receivers read and reset the
 * package-private fields savingFile, loadingFile, loadedFile, pendingLoad and cache directly.
 */
package com.mivorio.dev86290.app241495;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound service that fronts an AudioCacheStore, delegating each store call and turning downloader, saver
 * and loader broadcasts into AudioCache broadcasts.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    /**
     * Name of the file the saver is writing, or "" when idle. The saver receiver drops results for
     * any other name.
     */
    String savingFile;
    /**
     * Name of the file the loader is reading, or "" when idle. The loader receiver drops results
     * for any other name.
     */
    String loadingFile;
    /**
     * Set true when startSaving starts the saver. Set false when the saver receiver sees the
     * matching result, and in onCreate and onDestroy.
     */
    boolean saving;
    boolean loading;
    /**
     * startSaving casts this to AudioCacheMap to parcel it, so it must hold an AudioCacheMap
     * whenever a save starts. It is null only after onDestroy.
     */
    AudioCacheStore cache;
    /**
     * File the current cache was loaded from, or "" when none. The loader receiver sets it, and
     * requestCache and onDestroy save the cache back to it.
     */
    String loadedFile;
    /**
     * File requested through requestCache that must wait until the save of loadedFile finishes, or
     * "" when nothing waits.
     */
    String pendingLoad;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Holds what setListener receives. The map itself reports to the ServiceCacheListener attached
     * in onCreate.
     */
    CacheListener listener;
    private final Handler handler;

    public AudioCacheService() {
        super();
        this.loadedFile = "";
        this.pendingLoad = "";
        // Created here so that store calls made before onCreate already have a map to work on.
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }

    @Override
    public final CacheItem getItem(final String key) {
        CacheItem cacheItem;
        // After onDestroy the cache is null, so each getter returns a neutral value instead: an
        // empty item, "" for paths, false for flags, NONE for status and -1 for a saved position.
        if (this.cache != null) {
            cacheItem = this.cache.getItem(key);
        } else {
            cacheItem = CacheItem.empty();
        }
        return cacheItem;
    }

    @Override
    public final String getCacheRoot() {
        String cacheRoot;
        if (this.cache != null) {
            cacheRoot = this.cache.getCacheRoot();
        } else {
            cacheRoot = "";
        }
        return cacheRoot;
    }

    @Override
    public final void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setSavedPosition(final String key, final int value) {
        // Setters do nothing once the cache is gone.
        if (this.cache != null) {
            this.cache.setSavedPosition(key, value);
        }
    }

    @Override
    public final void setPositionAndStatus(final String key, final int value, final CacheStatus entry) {
        if (this.cache != null) {
            this.cache.setPositionAndStatus(key, value, entry);
        }
    }

    @Override
    public final void setStatus(final String key, final CacheStatus entry) {
        if (this.cache != null) {
            this.cache.setStatus(key, entry);
        }
    }

    /**
     * The downloader receiver calls this after marking the entry cached. It passes on the autoplay
     * flag the download was started with.
     */
    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADED");
        // An IntentFilter matches only intents whose categories it lists in full, so receivers of
        // these broadcasts must declare DEFAULT.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    @Override
    public final void setFilePath(final String key, final String value) {
        if (this.cache != null) {
            this.cache.setFilePath(key, value);
        }
    }

    @Override
    public final void setCached(final String key, final boolean value) {
        if (this.cache != null) {
            this.cache.setCached(key, value);
        }
    }

    /**
     * Returns true when the file is reported as already cached or when a download is queued.
     * Returns false when the cache is gone, the URI is null or empty, or storage permission is
     * missing. The overwrite argument only decides whether the cached-file shortcut is tried, and
     * a cached entry whose file has vanished falls through and is downloaded again.
     */
    public final boolean download(final String fromUri, final boolean overwrite, final boolean autoplay) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            if (!overwrite && this.cache.isCached(fromUri)) {
                final String filePath = this.cache.getFilePath(fromUri);
                if (new File(filePath).exists()) {
                    // A READY status and an ALREADY_IN_CACHE broadcast take the place of a round
                    // trip through the downloader.
                    this.cache.setStatus(fromUri, CacheStatus.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", filePath);
                    intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", autoplay);
                    this.sendBroadcast(intent);
                    return true;
                }
            }
            if (PermissionChecker.hasStoragePermission()) {
                this.cache.setStatus(fromUri, CacheStatus.QUEUED);
                // Creates the cache root and any missing parent directories before the downloader
                // writes into it.
                new File(this.cache.getCacheRoot()).mkdirs();
                // The path from getDownloadPath is stored as the key's file path, and that same
                // path is then sent as TO_PATH.
                this.cache.setFilePath(fromUri, this.cache.getDownloadPath(fromUri));
                final Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", this.cache.getFilePath(fromUri));
                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE false, whatever this method's overwrite
                // argument was.
                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.OVERWRITE", false);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("text/html");
                downloadIntent.putStringArrayListExtra("com.mivorio.dev86290.app241495.extra.UNACCEPTABLE_MIME_TYPES", list);
                this.startService(downloadIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the generic ERROR with an empty FILE extra. broadcastErrorMessage and
     * broadcastFileError use the same action with different extras, so listeners can tell them
     * apart only by those extras.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    /**
     * The status travels as the enum constant's name, which CacheStatus.valueOf can turn back into
     * the constant.
     */
    final void broadcastStatus(final String file, final CacheStatus status) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    @Override
    public final boolean hasKey(final String key) {
        boolean result;
        if (this.cache != null) {
            result = this.cache.hasKey(key);
        } else {
            result = false;
        }
        return result;
    }

    final void broadcastDeleted(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(final String key) {
        boolean result;
        if (this.cache != null) {
            result = this.cache.isCached(key);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int getSavedPosition(final String key) {
        int result;
        if (this.cache != null) {
            result = this.cache.getSavedPosition(key);
        } else {
            result = -1;
        }
        return result;
    }

    final void broadcastErrorMessage(final String file, final String message) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    @Override
    public final CacheStatus getStatus(final String key) {
        CacheStatus cacheEntry;
        if (this.cache != null) {
            cacheEntry = this.cache.getStatus(key);
        } else {
            cacheEntry = CacheStatus.NONE;
        }
        return cacheEntry;
    }

    @Override
    public final String getFilePath(final String key) {
        String filePath;
        if (this.cache != null) {
            filePath = this.cache.getFilePath(key);
        } else {
            filePath = "";
        }
        return filePath;
    }

    @Override
    public final String getDownloadPath(final String key) {
        String downloadPath;
        if (this.cache != null) {
            downloadPath = this.cache.getDownloadPath(key);
        } else {
            downloadPath = "";
        }
        return downloadPath;
    }

    /**
     * Starts AudioCacheSaver with a parcel of the whole map and the target name. The guard drops
     * empty names, a missing cache and a request for the file already being saved; for example, a
     * second startSaving("a.dat") while savingFile is "a.dat" does nothing. savingFile is set
     * before startService so that the receiver can match the result.
     */
    final void startSaving(final String savingFile) {
        if (savingFile != null && savingFile.length() > 0 && this.cache != null && !savingFile.equals(this.savingFile)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev86290.app241495.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", savingFile);
            this.saving = true;
            this.savingFile = savingFile;
            this.startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for the named file. The resulting map arrives later through the
     * loader receiver, which replaces cache. A repeat request for the file already loading is
     * ignored, and starting the pending file clears pendingLoad.
     */
    final void startLoading(final String loadingFile) {
        if (loadingFile != null && loadingFile.length() > 0 && this.cache != null && !loadingFile.equals(this.loadingFile)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", loadingFile);
            this.loading = true;
            this.loadingFile = loadingFile;
            this.startService(intent);
            if (loadingFile.equals(this.pendingLoad)) {
                this.pendingLoad = "";
            }
        }
    }

    /**
     * Traces three cases. With loadedFile "a.dat", requestCache("b.dat") stores b.dat as pending
     * and saves a.dat, and the saver receiver then loads b.dat. requestCache("a.dat") only clears
     * any pending file. With nothing loaded, the file is loaded at once.
     */
    public final void requestCache(final String pendingLoad) {
        if (pendingLoad != null && pendingLoad.length() > 0) {
            if (this.loadedFile != null && this.loadedFile.length() != 0) {
                // Save the current cache first; the pending file is loaded once saving finishes
                if (!pendingLoad.equals(this.loadedFile)) {
                    this.pendingLoad = pendingLoad;
                    this.startSaving(this.loadedFile);
                }
                else {
                    this.pendingLoad = "";
                }
            }
            else {
                this.startLoading(pendingLoad);
            }
        }
    }

    /**
     * Sends CANCEL to the downloader only while the entry's status is DOWNLOADING, so queued or
     * finished entries are left as they are. The status is not changed here; the downloader
     * receiver sets CANCELLED when a CANCELLED broadcast arrives.
     */
    public final void cancelDownload(final String fromUri) {
        if (this.cache != null && fromUri != null && fromUri.length() > 0) {
            final CacheStatus entry = this.cache.getStatus(fromUri);
            if (entry != CacheStatus.QUEUED && entry == CacheStatus.DOWNLOADING) {
                final Intent intent = new Intent("com.mivorio.dev86290.app241495.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
                this.startService(intent);
            }
        }
    }

    /**
     * Returns true once isCached holds, even when the stored path is empty and nothing is
     * deleted.
     */
    public final boolean deleteCache(final String fromUri) {
        boolean result = false;
        if (this.cache != null && fromUri != null && fromUri.length() > 0 && PermissionChecker.hasStoragePermission() && this.cache.isCached(fromUri)) {
            final String filePath = this.cache.getFilePath(fromUri);
            if (filePath != null && filePath.length() > 0) {
                if (new File(filePath).exists()) {
                    // An existing file is deleted in a FileDeleteTask with a DeleteResultCallback,
                    // so the entry itself is not updated on this path.
                    new FileDeleteTask(new DeleteResultCallback(this, fromUri, filePath)).execute(new String[] { filePath });
                }
                else {
                    // A cached entry whose file is already gone is marked not cached and READY at
                    // once.
                    this.cache.setCached(fromUri, false);
                    this.cache.setStatus(fromUri, CacheStatus.READY);
                }
            }
            result = true;
        }
        return result;
    }

    final void broadcastSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind gets a new AudioBinder that wraps this service.
        return new AudioBinder(this);
    }

    @Override
    public void onCreate() {
        // Keeps the map built in the constructor unless it is missing or is the EMPTY instance.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // The cache reports its changes through a ServiceCacheListener bound to this service.
        this.cache.setListener(new ServiceCacheListener(this));
        // The null checks keep any receiver from being registered twice.
        if (this.downloaderReceiver == null) {
            final IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.ERROR");
            // Every category on an incoming intent must appear in the filter, so DEFAULT is added
            // to accept senders that set it.
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, downloaderFilter);
            }
        }
        if (this.saverReceiver == null) {
            final IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, saverFilter);
                // Save and load state are reset to idle only when the receiver that reports on
                // them is freshly registered.
                this.saving = false;
                this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            final IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, loaderFilter);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // The flag overload exists from API 33, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts away from these receivers. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no downloader, saver or loader result can reach the
        // service after the cache is nulled below.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }
        // Saves the current cache to the file it came from. Because savingFile was just reset, an
        // earlier save of the same name does not block this one, and the map is parceled into the
        // intent before cache is nulled. Nothing is saved when loadedFile is empty, and no
        // receiver sees this save's result.
        this.startSaving(this.loadedFile);
        if (this.cache != null) {
            this.cache.setListener(null);
        }
        this.cache = null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START and SET_ITEM do no work here, and unknown actions are ignored.
        final String action = intent.getAction();
        if (!action.equals("com.mivorio.dev86290.app241495.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev86290.app241495.AudioCache.action.SAVE_CACHE")) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
                if (fileName == null || fileName.length() == 0) {
                    // A missing or empty FILENAME falls back to the same default file name for
                    // both save and load.
                    fileName = "com.mivorio.dev86290.app241495_cache.dat";
                }
                this.startSaving(fileName);
            }
            else if (action.equals("com.mivorio.dev86290.app241495.AudioCache.action.LOAD_CACHE")) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
                if (fileName == null || fileName.length() == 0) {
                    fileName = "com.mivorio.dev86290.app241495_cache.dat";
                }
                this.startLoading(fileName);
            }
            else if (!action.equals("com.mivorio.dev86290.app241495.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD")) {
                    this.download(intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false));
                }
                else if (action.equals("com.mivorio.dev86290.app241495.AudioCache.action.DELETE")) {
                    this.deleteCache(intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI"));
                }
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service for these commands after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    /**
     * Used by the saver and loader receivers for a cancelled save or load, with the file name as
     * FILENAME.
     */
    final void broadcastCancelled(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", fileName);
        this.sendBroadcast(intent);
    }

    /**
     * Sends ERROR with only a FILE extra and no ERROR_MESSAGE.
     */
    final void broadcastFileError(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FILE", file);
        this.sendBroadcast(intent);
    }
}
