/*
 * Tests open the episode screen as an activity, with a track index and a playlist in its intent,
 * against the real audio, cache and download services that Host supplies. A local HTTP server
 * serves 50 KiB audio bodies for three episodes. A path containing "slow" gets 1 KiB and then
 * waits until release is counted down, and setting failing makes every request a 404. setUp binds
 * the cache service and asks it for the cache file before binding the audio service. Tests then
 * click views or menu items, pump the started service intents through Host, and check the screen's
 * texts and visibility and the services' state.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The episode screen with the real audio, cache and download services. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    final Host host = new Host();
    final Application app = host.app;
    /**
     * 50 * 1024 = 51200 bytes, which counted in 1024-byte units gives the progress maximum of 50
     * asserted in the download test.
     */
    final byte[] body = new byte[50 * 1024];
    /**
     * Holds the slow response after its first KiB; tearDown counts it down so no server thread is
     * left waiting.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server's handler threads read it while the test thread sets it.
     */
    volatile boolean failing;
    HttpServer server;
    Playlist playlist;
    AudioCacheService cache;
    AudioService audio;
    Podcast3744_Episode episode;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean slow = ex.getRequestURI().getPath().contains("slow");
            if (failing) {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            // A slow path writes only the first 1024 bytes here and the rest after release.
            out.write(body, 0, slow ? 1024 : body.length);
            out.flush();
            try {
                if (slow) {
                    release.await();
                    out.write(body, 1024, body.length - 1024);
                }
            } catch (Exception e) {
            }
            ex.close();
        });
        // A thread per request, so a slow response that is waiting does not hold up requests for
        // the other episodes.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        // Two hours in the past, in the RFC 822 style of feed dates, so the screen's date text
        // reads as some time ago.
        String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(System.currentTimeMillis() - 2 * 3600000L));
        PlaylistBuilder builder = new PlaylistBuilder("podcast", P + "Podcast3744_Episode");
        String[] names = { "ep0.mp3", "ep1.mp3", "slow.mp3" };
        for (int i = 0; i < names.length; i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            item.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + names[i];
            item.title = "Episode " + i;
            item.description = "About episode " + i;
            item.date = date;
            // 120 s, shown as "2:00" for the total time.
            item.duration = 120;
            builder.items.add(item.build());
        }
        playlist = builder.build();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 120000 ms, matching the items' duration.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));

        cache = host.bind(P + "AudioCache.action.START", AudioCacheService.class);
        cache.requestCache("Podcast3744_cache.dat"); // as the list screen does before
        // Runs what requestCache started, so the cache is loaded before the audio service is
        // bound.
        host.pump();
        audio = host.bind(P + "audio.action.START", AudioService.class);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    Podcast3744_Episode open(int index) throws Exception {
        Intent intent = new Intent(app, Podcast3744_Episode.class)
                .putExtra("TRACK_INDEX", index).putExtra("PLAYLIST", playlist);
        // setup takes the activity through create, start and resume; the pump then runs the
        // service intents the screen started.
        episode = Robolectric.buildActivity(Podcast3744_Episode.class, intent).setup().get();
        host.pump();
        return episode;
    }

    String text(int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return episode.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void option(int id) {
        assertTrue(shadowOf(episode).clickMenuItem(id));
    }

    /** The options menu as the system builds and shows it: which of the items are visible. */
    String shownItems() {
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(episode);
        // Creating and then preparing the panel, as the system does, so the visibility reflects
        // the screen's prepare step.
        episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        String shown = "";
        // Names of the visible items, space separated, in this fixed order.
        for (int id : new int[] { R.id.download, R.id.cancel_download, R.id.delete, R.id.goto_current_track }) {
            shown += menu.findItem(id).isVisible() ? episode.getResources().getResourceEntryName(id) + " " : "";
        }
        return shown.trim();
    }

    String url(int i) {
        return playlist.getItem(i).getUri();
    }

    @Test
    public void openShowsTheEpisodeAndItsSavedPosition() throws Exception {
        // 65000 ms saved for episode 1 is shown as "1:05" and becomes the seek bar's progress.
        cache.setSavedPosition(url(1), 65000);
        open(1);
        assertEquals("Episode 1", text(R.id.title_text));
        // Index 1 of three items is shown one-based as "2 of 3".
        assertEquals("2 of 3", text(R.id.track_text));
        assertTrue(text(R.id.date_text), text(R.id.date_text).contains("ago"));
        assertEquals("About episode 1", text(R.id.description_text));
        assertEquals(65000, episode.seekBar.getProgress());
        assertEquals("1:05", text(R.id.time_current));
        assertEquals("2:00", text(R.id.time_total));
    }

    @Test
    public void streamPauseSeekRewindStop() throws Exception {
        open(0);
        episode.findViewById(R.id.play).performClick();
        host.pump();
        assertTrue(host.actions.contains(P + "audio.action.PLAY"));
        waitFor(() -> audio.isPlaying());
        assertTrue(shown(R.id.pause));
        assertEquals("Streaming", text(R.id.status_text));

        episode.findViewById(R.id.pause).performClick();
        host.pump();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(R.id.status_text));
        assertTrue(shown(R.id.play));
        idleFor(500);
        assertFalse(shown(R.id.time_current)); // the time blinks while paused
        idleFor(500);
        assertTrue(shown(R.id.time_current));

        SeekBar bar = episode.seekBar;
        // fromUser true acts as a drag; the time label changes at once, before the service has
        // seeked.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        assertEquals("0:30", text(R.id.time_current));
        idle(); // the shadow player ends the seek here, and the service reports the new position
        assertEquals(30000, audio.getPosition());
        assertEquals(30000, cache.getSavedPosition(url(0)));
        assertEquals(30000, bar.getProgress());

        // Rewind moves the bar to 0 at once; the service and the saved position follow once the
        // looper idles.
        option(R.id.rewind);
        assertEquals(0, bar.getProgress());
        idle();
        assertEquals(0, audio.getPosition());
        assertEquals(0, cache.getSavedPosition(url(0)));

        option(R.id.stop);
        host.pump();
        assertFalse(audio.isPlaying() || audio.isPaused());
        assertTrue(shown(R.id.play));
    }

    @Test
    public void downloadModeDownloadsWithProgressThenPlaysTheFile() throws Exception {
        // DOWNLOAD mode makes play download the episode first and then play the file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("play_mode", "DOWNLOAD").commit();
        open(0);
        episode.findViewById(R.id.play).performClick();
        host.pump(); // the download, then the play that follows it
        assertEquals("Playing", text(R.id.status_text));
        assertEquals(50, episode.downloadProgress.getMax());
        assertFalse(shown(R.id.download_progress));
        // The cached file holds the full 51200-byte body.
        assertTrue(new File(cache.getFilePath(url(0))).length() == body.length);
        assertTrue(audio.isPlaying());
        assertFalse(audio.isStreaming());
        assertTrue(shown(R.id.pause));
    }

    @Test
    public void cancelDeleteAndDownloadFromTheMenus() throws Exception {
        // Episode 2 is the slow one, so its download stays in progress until release.
        open(2);
        assertEquals("download", shownItems());
        option(R.id.download);
        // The download intent runs on its own thread because the slow response would block the
        // test thread.
        Thread worker = host.runInBackground(host.next());
        waitFor(() -> cache.getStatus(url(2)) == CacheStatus.DOWNLOADING);
        assertEquals("cancel_download", shownItems());
        option(R.id.cancel_download);
        host.pump();
        assertEquals("Download cancelled", text(R.id.status_text));
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(url(2)));
        // Lets the waiting response finish so the worker thread can end before the join.
        release.countDown();
        worker.join();

        open(1);
        // A context item with id 12, after which the test waits for episode 1 to show as
        // downloaded.
        assertTrue(episode.onContextItemSelected(new RoboMenuItem(12)));
        host.pump();
        waitFor(() -> "Downloaded".equals(text(R.id.status_text)));
        File file = new File(cache.getFilePath(url(1)));
        assertTrue(file.exists() && cache.isCached(url(1)));
        assertEquals("delete", shownItems());

        option(R.id.delete);
        waitFor(() -> "Deleted".equals(text(R.id.status_text)));
        assertFalse(file.exists());
        // After 4500 ms the "Deleted" status has been cleared.
        idleFor(4500);
        assertEquals("", text(R.id.status_text));
        assertFalse(cache.isCached(url(1)));
    }

    @Test
    public void goToCurrentTrackShowsTheTrackTheServiceIsOn() throws Exception {
        // The service is on track 2 while the screen opens track 0, which is what shows the go-to
        // item.
        playlist.setCurrentIndex(2);
        audio.setPlaylist(playlist);
        open(0);
        assertEquals("download goto_current_track", shownItems());
        option(R.id.goto_current_track);
        assertEquals("Episode 2", text(R.id.title_text));
        assertEquals("3 of 3", text(R.id.track_text));
    }

    @Test
    public void failedDownloadAndOtherEpisodesBroadcasts() throws Exception {
        open(0);
        cache.download(url(1), false, true); // another episode, to play when done
        host.pump();
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url(1)));
        // Downloading another episode with its play flag starts no play intent while this screen
        // is open.
        assertFalse(host.actions.toString(), host.actions.contains(P + "audio.action.PLAY"));
        assertEquals("", text(R.id.status_text));

        // From here every request gets a 404, so the download of episode 0 fails.
        failing = true;
        option(R.id.download);
        host.pump();
        waitFor(() -> cache.getStatus(url(0)) == CacheStatus.ERROR);
        assertTrue(text(R.id.status_text).startsWith("Error"));
        assertFalse(shown(R.id.download_progress));
        assertEquals("download", shownItems());
    }
}
