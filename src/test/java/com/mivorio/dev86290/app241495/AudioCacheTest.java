package com.mivorio.dev86290.app241495;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio cache service with FileDownloader, the saver and the loader, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    static final String X = "com.mivorio.dev86290.app241495.";
    static final byte[] BODY = new byte[20000];

    Application app;
    HttpServer server;
    String base;
    AudioCacheService service;
    final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            boolean html = path.equals("/page.mp3");
            ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            ex.sendResponseHeaders(path.equals("/err.mp3") ? 500 : 200, BODY.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(BODY, 0, 4096);
                out.flush();
                if (path.equals("/slow.mp3")) release.await(10, TimeUnit.SECONDS);
                out.write(BODY, 4096, BODY.length - 4096);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    Intent nextStarted(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the FileDownloader intent the cache service started, as the system would. */
    void fetch() {
        Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(nextStarted(FileDownloader.class));
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    @Test
    public void downloadFetchesIntoCacheThenAlreadyInCacheThenDelete() throws Exception {
        String url = base + "/ep.mp3";
        assertTrue(service.download(url, false, false));
        assertEquals(CacheStatus.QUEUED, service.getEntry(url));
        fetch();

        File file = new File(service.getStringValue(url));
        assertTrue(file.getPath().startsWith(service.getCacheRoot()));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(CacheStatus.DOWNLOADED, service.getEntry(url));
        assertTrue(service.removeKey(url));
        assertEquals(file.getAbsolutePath(), lastBroadcast(X + "AudioCache.broadcast.DOWNLOADED").getStringExtra(X + "extra.TO_PATH"));
        assertEquals("DOWNLOADED", lastBroadcast(X + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(X + "extra.STATUS"));
        Intent progress = lastBroadcast(X + "FileDownloader.broadcast.PROGRESS");
        assertEquals(BODY.length, progress.getLongExtra(X + "extra.PROGRESS_BYTES", 0));
        assertEquals(BODY.length, progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));

        assertTrue(service.download(url, false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(file.getAbsolutePath(), lastBroadcast(X + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(X + "extra.TO_PATH"));

        assertTrue(service.deleteCache(url));
        waitFor(() -> lastBroadcast(X + "AudioCache.broadcast.DELETED") != null);
        assertEquals(CacheStatus.READY, service.getEntry(url));
        assertFalse(file.exists());
        assertFalse(service.removeKey(url));
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
        String url = base + "/slow.mp3";
        assertTrue(service.download(url, false, false));
        Intent download = nextStarted(FileDownloader.class);
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        waitFor(() -> service.getEntry(url) == CacheStatus.DOWNLOADING);

        service.cancelDownload(url);
        Intent cancel = nextStarted(FileDownloader.class);
        assertEquals(X + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        release.countDown();
        worker.join(10000);
        Thread.sleep(200);
        idle();

        assertEquals(CacheStatus.CANCELLED, service.getEntry(url));
        assertFalse(new File(service.getStringValue(url)).exists());
        assertFalse(service.removeKey(url));
        assertNull(lastBroadcast(X + "AudioCache.broadcast.DOWNLOADED"));
        assertNull(lastBroadcast(X + "FileDownloader.broadcast.ERROR"));
    }

    @Test
    public void serverErrorAndHtmlAnswerEndInError() {
        for (String path : new String[] {"/err.mp3", "/page.mp3"}) {
            String url = base + path;
            assertTrue(service.download(url, false, false));
            fetch();
            assertEquals(path, CacheStatus.ERROR, service.getEntry(url));
            assertFalse(path, new File(service.getStringValue(url)).exists());
            assertFalse(path, service.removeKey(url));
        }
        assertEquals("Unacceptable content-type.", lastBroadcast(X + "AudioCache.broadcast.ERROR").getStringExtra(X + "extra.FILE"));
    }

    @Test
    public void savedCacheLoadsIntoFreshService() {
        String file = "Podcast3744_cache.dat", a = base + "/a.mp3", b = base + "/b.mp3";
        AudioCacheLoader loader = Robolectric.buildService(AudioCacheLoader.class).create().get();
        service.requestCache(file);
        loader.onHandleIntent(nextStarted(AudioCacheLoader.class));
        idle();
        assertEquals(file, lastBroadcast(X + "AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
        assertFalse(service.hasKey(a));

        service.putEntryWithInt(a, 1234, CacheStatus.DOWNLOADED);
        service.putBoolean(a, true);
        service.putString(a, "/cache/a.mp3");
        service.putInt(b, 500);
        service.putEntry(b, CacheStatus.PAUSED);
        service.startSaving(file);
        Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(nextStarted(AudioCacheSaver.class));
        idle();
        assertEquals(file, lastBroadcast(X + "AudioCache.broadcast.SAVED").getStringExtra(X + "extra.FILENAME"));
        assertTrue(new File(app.getFilesDir(), file).exists());

        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        fresh.requestCache(file);
        loader.onHandleIntent(nextStarted(AudioCacheLoader.class));
        idle();
        assertEquals(1234, fresh.getInt(a));
        assertEquals(CacheStatus.DOWNLOADED, fresh.getEntry(a));
        assertTrue(fresh.removeKey(a));
        assertEquals("/cache/a.mp3", fresh.getStringValue(a));
        assertEquals(500, fresh.getInt(b));
        assertEquals(CacheStatus.PAUSED, fresh.getEntry(b));
        assertFalse(fresh.removeKey(b));

        fresh.putEntry(b, CacheStatus.STOPPED);
        idle();
        assertEquals("STOPPED", lastBroadcast(X + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(X + "extra.STATUS"));
    }
}
