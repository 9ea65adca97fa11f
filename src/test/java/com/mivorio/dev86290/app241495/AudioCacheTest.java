/*
 * Runs AudioCacheService against a local HTTP server that answers every path with the same
 * 20000-byte body, except that /err.mp3 returns status 500, /page.mp3 claims text/html and
 * /slow.mp3 blocks until the gate opens. Host captures the service start intents and runs them on
 * demand, and results are read back from status, files and broadcasts.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio cache service with FileDownloader, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    static final byte[] BODY = new byte[20000];

    final Host host = new Host();
    final Application app = host.app;
    final CountDownLatch gate = new CountDownLatch(1);
    HttpServer server;
    String base;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // A repeating 0 to 255 pattern gives the byte comparison something other than all zeros to
        // check.
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets /slow.mp3 block one handler while other requests are still answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/slow.mp3"))
                try { gate.await(); } catch (InterruptedException e) { }
            boolean html = path.equals("/page.mp3");
            ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            // The body is sent whatever the status, so only the status and the content type decide
            // whether the service accepts it.
            ex.sendResponseHeaders(path.equals("/err.mp3") ? 500 : 200, BODY.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // Opening the gate releases any handler still waiting, so stop is not held up by the slow
        // request.
        gate.countDown();
        server.stop(0);
    }

    Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast backwards, so the latest intent with that action is
        // returned, or null if there is none.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @Test
    public void downloadFetchesIntoCacheThenAlreadyInCacheThenDelete() throws Exception {
        String url = base + "/ep.mp3";
        assertTrue(service.download(url, false, false));
        // download only queues the work: the status is QUEUED until pump runs the captured start
        // intent.
        assertEquals(CacheStatus.QUEUED, service.getStatus(url));
        host.pump();

        File file = new File(service.getFilePath(url));
        assertTrue(file.getPath().startsWith(service.getCacheRoot()));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
        assertTrue(service.isCached(url));
        assertEquals(file.getAbsolutePath(), lastBroadcast(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertEquals("DOWNLOADED", lastBroadcast(P + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
        Intent progress = lastBroadcast(P + "FileDownloader.broadcast.PROGRESS");
        assertEquals(BODY.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(BODY.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        assertTrue(service.download(url, false, false));
        // A second download of a cached url starts no service and answers with ALREADY_IN_CACHE
        // instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(file.getAbsolutePath(), lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));

        assertTrue(service.deleteCache(url));
        // Deletion finishes later, so the test polls for the DELETED broadcast.
        waitFor(() -> lastBroadcast(P + "AudioCache.broadcast.DELETED") != null);
        assertEquals(CacheStatus.READY, service.getStatus(url));
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void serverErrorAndHtmlAnswerEndInError() throws Exception {
        for (String path : new String[] {"/err.mp3", "/page.mp3"}) {
            String url = base + path;
            assertTrue(service.download(url, false, false));
            host.pump();
            assertEquals(path, CacheStatus.ERROR, service.getStatus(url));
            assertFalse(path, new File(service.getFilePath(url)).exists());
            assertFalse(path, service.isCached(url));
        }
        // Only the last ERROR broadcast is checked; it belongs to /page.mp3, the content-type
        // rejection.
        assertEquals("Unacceptable content-type.", lastBroadcast(P + "AudioCache.broadcast.ERROR").getStringExtra(P + "extra.FILE"));
    }

    @Test
    public void cancelEndsTheCurrentDownloadAndTheQueuedOneStillRuns() throws Exception {
        String slow = base + "/slow.mp3", url = base + "/ep.mp3";
        assertTrue(service.download(slow, false, false));
        // The slow download runs on its own thread so the test can queue and cancel while that
        // download is blocked.
        Thread worker = host.runInBackground(host.next());
        waitFor(() -> service.getStatus(slow) == CacheStatus.DOWNLOADING);
        assertTrue(service.download(url, false, false));
        Intent queued = host.next();
        service.cancelDownload(slow);
        // The next captured intent, the one from cancelDownload, runs before the gate opens, so
        // the cancel arrives while the download still waits for data.
        host.run(host.next());
        gate.countDown();
        worker.join();
        assertEquals(CacheStatus.CANCELLED, service.getStatus(slow));
        // The queued download runs only after the cancelled one has finished.
        host.run(queued);
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
    }
}
