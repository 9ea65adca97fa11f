/*
 * Downloads a URL to a file on the IntentService worker thread and reports each stage through
 * broadcasts that carry the source URI: DOWNLOADING before connecting, ERROR on bad input or any
 * IOException, CANCELLED, and DOWNLOADED with the file's absolute path. onHandleIntent reads the
 * request extras and hands them to downloadFile, which picks the target file, holds a Wi-Fi lock,
 * opens the connection through HttpUtils and streams into the file with a fresh DownloadTask.
 * Cancel intents are handled on the main thread in onStartCommand, which flags the shared volatile
 * state that onHandleIntent checks once downloadFile returns. broadcastProgress is the only
 * broadcast method not private.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Runs one download at a time on the IntentService worker thread, while onStartCommand and
 * onDestroy run on the main thread. fromUri, cancelled and downloadTask are volatile because the
 * main thread writes or reads them while the worker uses them.
 */
public class FileDownloader extends IntentService {
    /**
     * URI of the job being handled; onStartCommand compares a cancel request's URI against it.
     */
    private volatile String fromUri;
    /**
     * Reset at the start of each job; if it is true when downloadFile returns, onHandleIntent
     * sends CANCELLED instead of DOWNLOADED, even when a file was written.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each download in downloadFile; onStartCommand and onDestroy set its cancelled
     * flag.
     */
    volatile DownloadTask downloadTask;

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null)
            {
                // A cancel is acted on here because the worker is still busy with the current
                // download. The intent is still passed to super afterwards; onHandleIntent skips it.
                if (action.equals("com.mivorio.dev86290.app241495.FileDownloader.action.CANCEL"))
                {
                    String fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
                    // A cancel request without a URI cancels whatever is currently downloading
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri)))
                    {
                        this.cancelled = true;
                        if (downloadTask != null)
                            downloadTask.cancelled = true;
                        // Sent at once with the current URI; onHandleIntent sends CANCELLED again
                        // for the same job once downloadFile returns with the flag still set.
                        broadcastCancelled(this.fromUri);
                    }
                }

            }
        }
        // Passing the intent on queues it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Flags the running job so onHandleIntent reports it as cancelled if the service is torn
        // down mid-download.
        cancelled = true;
        if (downloadTask != null)
            downloadTask.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.mivorio.dev86290.app241495.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;
        // Clears a cancel left over from the previous job.
        cancelled = false;
        fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app241495.extra.UNACCEPTABLE_MIME_TYPES");
        // A missing OVERWRITE extra means an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, "Invalid Parameters");
            return;
        }

        File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // A null result here only follows an IOException, for which downloadFile has already sent
        // ERROR, so nothing more is broadcast.
        if (cancelled)
            broadcastCancelled(fromUri);
        else if (downloadedFile != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
            broadcastDownloaded(fromUri, downloadedFile.getAbsolutePath(), autoPlay);
        }
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite)
    {
        if (fromUri == null || toPath == null)
            return null;

        File toFile = new File(toPath);
        // A directory target gets a name guessed from the URL, e.g. "/sdcard/Download" with
        // ".../photo.jpg" becomes "/sdcard/Download/photo.jpg"; the IllegalArgumentException is
        // outside the IOException catch and leaves onHandleIntent.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException("Could not determine filename.");
            toFile = new File(toFile, filename);
        }

        // The existing file is returned without connecting or sending DOWNLOADING, and
        // onHandleIntent still reports it as DOWNLOADED.
        if (!overwrite && toFile.exists())
            return toFile;

        WifiManager wifi;
        WifiManager.WifiLock lock;
        wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        lock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try
        {
            if (lock != null) {
                // Without reference counting, one release undoes any number of acquires; if
                // acquire throws, the download goes ahead without the lock.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String friendlyPath = toFile.getAbsolutePath();
            broadcastDownloading(fromUri, friendlyPath);

            HttpURLConnection urlConnection;

            // Built before the connection opens, so a cancel that arrives while connecting can
            // already flag this task.
            downloadTask = new DownloadTask(this, fromUri);
            if (fromUri == null)
                throw new IllegalArgumentException("spec cannot be null");
            urlConnection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (urlConnection != null) {
                // FileNotFoundException is an IOException, so a rejected content type takes the
                // catch below: ERROR with this message and a null result.
                if (unacceptableMimeTypes != null && HttpUtils.hasUnacceptableType(urlConnection, unacceptableMimeTypes))
                    throw new FileNotFoundException("Unacceptable content-type.");

                HttpUtils.download(urlConnection, toFile, downloadTask);
            }
        }
        catch (IOException ioEx)
        {
            ioEx.printStackTrace();
            broadcastError(fromUri, ioEx.getMessage());
            toFile = null;
        }
        finally {
            if (lock != null) {
                // isHeld is checked because the acquire may have failed; this runs on every exit
                // from the try, including unchecked exceptions.
                if (lock.isHeld()) {
                    lock.release();
                }
            }
        }

        return toFile;
    }

    private void broadcastDownloading(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Byte counts travel as long extras.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * AUTOPLAY is forwarded unchanged from the request.
     */
    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }
}
