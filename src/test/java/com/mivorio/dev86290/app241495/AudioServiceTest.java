/*
 * Tests drive AudioService and SoundboardService by calling onStartCommand with the intents a
 * screen would send, then idle the main looper so that queued work and timed events run. A local
 * HTTP server on a free port serves a playlist file, an audio stream and a status page. The shadow
 * media player reports 10 s for each track and 10 minutes for the stream, so idling for those
 * durations makes a track end. Each AudioService test builds a playlist, hands it to the service
 * and sends play with a track index, then checks the player's data source, the playback state and
 * the recorded broadcasts. The cache service is bound in setUp, before any test creates the audio
 * service.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioService and SoundboardService driven by their intents, as the screens send them, with the
 * cache service bound the way the system binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private final Host host = new Host();
    private final Application app = host.app;
    private AudioCacheService cache;
    private AudioService service;
    private HttpServer server;
    private String base;
    /**
     * Body of the status page served at /7.html; the offline test replaces it before playing the
     * stream.
     */
    private volatile String status = "3,1,7,100,2,128,Live Song";
    /**
     * When set, each playlist response carries it as an icy-url header; the live-stream test sets
     * it partway through.
     */
    private volatile String icyUrl;
    /**
     * Counts requests for /live.pls, so a test can tell how often the live item was fetched again
     * by its checks.
     */
    private final AtomicInteger playlistHits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // Bound before any AudioService exists, so the service created in a test finds the cache
        // binder; the cached-file test asserts cacheServiceBound.
        cache = host.bind(P + "AudioCache.action.START", AudioCacheService.class);
        // 10 s tracks; the live stream runs for 10 minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource(base + "/stream")) ? 600000 : 10000, 0));

        // Port 0 lets the system pick a free port, and base is then built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/live.pls", x -> {
            playlistHits.incrementAndGet();
            if (icyUrl != null)
                x.getResponseHeaders().add("icy-url", icyUrl);
            // The PLS body names /stream as its only entry, which is the source the tests expect
            // the player to end up on.
            reply(x, "audio/x-scpls", "[playlist]\nFile1=" + base + "/stream\n"); });
        server.createContext("/stream", x -> reply(x, "audio/mpeg", "ID3"));
        server.createContext("/7.html", x -> reply(x, "text/html", "<html><body>" + status + "</body></html>"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange x, String type, String body) throws IOException {
        // The length sent in the headers is the UTF-8 byte count, so it matches what is written
        // even if the text has multi-byte characters.
        byte[] bytes = body.getBytes("UTF-8");
        x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
    }

    /**
     * Host keeps one service per class, and idling lets anything onCreate posted to the main
     * looper run before the test continues.
     */
    private AudioService create(Class<? extends AudioService> type) {
        AudioService s = host.service(type);
        idle();
        return s;
    }

    private static AudioItem item(String url, PlaylistSource source) {
        AudioItemBuilder b = new AudioItemBuilder();
        b.url = url;
        b.title = "Title " + url;
        b.sourceType = source;
        return b.build();
    }

    private Playlist playlist(AudioItem... items) {
        PlaylistBuilder b = new PlaylistBuilder("Podcast3744/playlist.json", "com.mivorio.dev86290.app241495.Podcast3744");
        for (AudioItem i : items)
            b.items.add(i);
        Playlist playlist = b.build();
        // Playlist and state go to the service directly; the list is returned so a test can watch
        // its items change, such as the stream url.
        service.setPlaylist(playlist);
        service.refreshState();
        return playlist;
    }

    private void send(String action, int track, int seekTo) {
        Intent i = new Intent(action);
        // A negative track or seekTo leaves that extra out; a track also sets player type 2, which
        // assertState expects back in STATE_CHANGED.
        if (track >= 0)
            i.putExtra(P + "extra.TRACK_INDEX", track).putExtra(P + "extra.PLAYER_TYPE", 2);
        if (seekTo >= 0)
            i.putExtra(P + "extra.SEEK_TO", seekTo);
        service.onStartCommand(i, 0, 1);
        idle();
    }

    private List<Intent> broadcasts(String name) {
        List<Intent> found = new ArrayList<>();
        // Looks at every broadcast sent during the test, in the order sent, so counts grow across
        // steps.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ((P + "broadcast." + name).equals(i.getAction()))
                found.add(i);
        return found;
    }

    private Intent last(String name) {
        List<Intent> found = broadcasts(name);
        // Throws when no broadcast of that name was sent.
        return found.get(found.size() - 1);
    }

    private void assertSource(String source) {
        assertEquals(DataSource.toDataSource(source), shadowOf(service.player).getDataSource());
    }

    private void assertState(PlaybackState state) {
        assertEquals(state, service.getPlaybackState());
        // Checks the service's state and the latest STATE_CHANGED broadcast, so both must agree.
        Intent i = last("STATE_CHANGED");
        assertEquals(state.name(), i.getStringExtra(P + "extra.STATE"));
        assertEquals(2, i.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertTrue(i.hasCategory(Intent.CATEGORY_DEFAULT));
    }

    @Test
    public void repeatModeDecidesWhatFollowsTheEndOfATrack() {
        service = create(AudioService.class);
        playlist(item("http://h/0.mp3", PlaylistSource.URI), item("http://h/1.mp3", PlaylistSource.URI));

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1, -1);
        // 10000 ms is one track's length: with ONE_TRACK the end of track 1 starts track 1 again
        // at position 0.
        idleFor(10000);
        assertEquals(1, service.getTrackIndex());
        assertState(PlaybackState.Playing);
        assertEquals(0, service.getPosition());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS the end of track 1, the last, wraps round to track 0.
        idleFor(10000);
        assertEquals(0, service.getTrackIndex());
        assertSource("http://h/0.mp3");
        assertState(PlaybackState.Playing);

        service.setRepeatMode(RepeatMode.OFF);
        // With OFF the end of track 0 moves on to track 1; the end of track 1 then stops playback
        // and leaves the index at 1.
        idleFor(10000);
        assertEquals(1, service.getTrackIndex());
        idleFor(10000);
        assertState(PlaybackState.Stopped);
        assertEquals(1, service.getTrackIndex());
    }

    @Test
    public void downloadedItemPlaysItsCachedFile() throws IOException {
        service = create(AudioService.class);
        assertTrue(service.cacheServiceBound);
        File file = new File(app.getCacheDir(), "1.mp3");
        // A one-byte file is enough for the shadow player.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(1); }
        cache.setFilePath("http://h/1.mp3", file.getPath());
        cache.setCached("http://h/1.mp3", true);
        playlist(item("http://h/0.mp3", PlaylistSource.URI), item("http://h/1.mp3", PlaylistSource.URI));

        send(service.getPlayAction(), 1, -1);
        assertSource(file.getPath());
        assertFalse(service.isStreaming());
        assertEquals(CacheStatus.PLAYING, cache.getStatus("http://h/1.mp3"));
        // The position broadcast names the track by its url, not by the cached file's path.
        assertEquals("http://h/1.mp3", last("POSITION_CHANGED").getStringExtra(P + "extra.FILE"));

        // recorded as downloaded but the file is gone: the url streams
        file.delete();
        // Playing track 0 and then track 1 again makes the service look up the deleted file anew.
        send(service.getPlayAction(), 0, -1);
        send(service.getPlayAction(), 1, -1);
        assertSource("http://h/1.mp3");
        assertTrue(service.isStreaming());
    }

    @Test
    public void liveStreamIsResolvedCheckedPlayedAndRechecked() throws Exception {
        service = create(AudioService.class);
        new MetadataListener(service).onMetadata(null, null);
        Playlist list = playlist(item(base + "/live.pls", PlaylistSource.STREAM));

        send(service.getPlayAction(), 0, -1);
        // The state is still Preparing right after the play, while the playlist url is resolved.
        assertState(PlaybackState.Preparing);
        // waitFor sleeps and idles in turns, which gives the playlist fetch time to finish.
        waitFor(() -> service.isPlaying());
        assertSource(base + "/stream");
        // The item keeps the playlist url as its uri and records the resolved stream url beside
        // it.
        assertEquals(base + "/stream", list.getItem(0).getStreamUrl());
        assertEquals(base + "/live.pls", service.getCurrentItem().getUri());
        assertEquals(1, playlistHits.get());
        assertEquals(0, service.retryCount);

        // the metadata check after its delay: no ICY url counts a retry and schedules the next
        idleFor(AudioService.METADATA_DELAY_MOBILE);
        waitFor(() -> service.retryCount == 1);
        assertEquals(2, playlistHits.get());
        assertTrue(service.isPlaying());
        idleFor(AudioService.RETRY_DELAY_MOBILE);
        waitFor(() -> service.retryCount == 2);
        assertEquals(3, playlistHits.get());

        // with ICY metadata the item takes the ICY url, no retry is counted, and the checks go on
        icyUrl = base + "/icy";
        // Count before the next check, so the wait below sees a new text broadcast and not an
        // earlier one.
        int texts = broadcasts("NOW_PLAYING_TEXT_CHANGED").size();
        idleFor(AudioService.RETRY_DELAY_MOBILE);
        waitFor(() -> icyUrl.equals(list.getItem(0).getStreamUrl()));
        waitFor(() -> broadcasts("NOW_PLAYING_TEXT_CHANGED").size() > texts);
        assertEquals(4, playlistHits.get());
        idleFor(AudioService.METADATA_DELAY_MOBILE);
        // One metadata delay later the check runs again (fifth fetch), and retryCount stays at 2
        // because ICY metadata was found.
        waitFor(() -> playlistHits.get() == 5);
        assertEquals(2, service.retryCount);
        assertTrue(service.isPlaying());
        assertSource(base + "/stream");
    }

    @Test
    public void unplayableSourceAndOfflineStreamEndInError() throws Exception {
        service = create(AudioService.class);
        playlist(item("http://h/bad.mp3", PlaylistSource.URI), item(base + "/live.pls", PlaylistSource.STREAM));
        // setDataSource on this source throws, so the first track cannot be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://h/bad.mp3"), new IOException("unreadable"));

        send(service.getPlayAction(), 0, -1);
        assertState(PlaybackState.Stopped);
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        // A status page the service reads as offline, as the error string asserted below shows.
        status = "0,0,7,100,0,128,";
        send(service.getPlayAction(), 1, -1);
        waitFor(() -> broadcasts("ERROR").size() == 2);
        assertEquals(app.getString(R.string.shoutcast_stream_offline),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertState(PlaybackState.Stopped);
        // A second later the service has let go of its player.
        idleFor(1000);
        assertEquals(null, service.player);
    }

    @Test
    public void soundboardPlaysUrlAndRestartsOnPlay() {
        service = create(SoundboardService.class);
        // The sound's url arrives as the intent's data uri.
        service.onStartCommand(new Intent(SoundboardService.ACTION_URL, Uri.parse("http://h/sound.mp3")), 0, 1);
        idle();
        assertSource("http://h/sound.mp3");
        assertTrue(service.isPlaying());
        idleFor(2000);
        // Idling 2000 ms moves the shadow player's position by exactly that much.
        assertEquals(2000, service.getPosition());

        service.onStartCommand(new Intent(SoundboardService.ACTION_PLAY), 0, 1);
        idle();
        assertTrue(service.isPlaying());
        // PLAY on a sound already playing starts it again from 0.
        assertEquals(0, service.getPosition());

        service.onStartCommand(new Intent(SoundboardService.ACTION_STOP), 0, 1);
        assertFalse(service.isPlaying());
        // After STOP, PLAY plays the same url again.
        service.onStartCommand(new Intent(SoundboardService.ACTION_PLAY), 0, 1);
        idle();
        assertTrue(service.isPlaying());
        assertSource("http://h/sound.mp3");
    }
}
