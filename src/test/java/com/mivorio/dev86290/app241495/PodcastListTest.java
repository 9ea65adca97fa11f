/*
 * Drives the podcast list activity under Robolectric, with the cache and audio services bound
 * through Host and a local HTTP server that serves fake audio. setUp makes every media source
 * report a one-minute length, runs async tasks inline and mounts storage, then starts the server
 * and the services. Tests either open the bundled podcast or first write a playlist file that the
 * activity loads on open. Helpers build the activity's context and options menu items so a test
 * can pick an action by group or item id, then pump the host so queued work finishes before
 * checking playback, cache status and row text.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The podcast list screen, with the app's services created and bound as the system would. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    final Host host = new Host();
    final Application app = host.app;
    AudioCacheService cache;
    AudioService audio;
    HttpServer server;
    String url;
    /**
     * Holds any "/slow" response after its first 1000 bytes until counted down; with a count of 1,
     * a single countDown releases every waiting request, and later awaits return at once.
     */
    final CountDownLatch slow = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Each source reports a 60000 ms duration and no preparation delay, so the seeks and saved
        // positions used below (3000, 5000) are within the track.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // AsyncTasks run on the calling thread, so their results are in place by the time the next
        // test line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port; the chosen one is read back when building
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Declares 2000 bytes but writes them as two 1000-byte halves, so a finished download
            // is exactly 2000 bytes and a held one has only half.
            x.sendResponseHeaders(200, 2000);
            try (OutputStream out = x.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                // The first half is flushed before waiting so the client sees the download start,
                // which is how DOWNLOADING can be observed while the rest is held.
                if (x.getRequestURI().getPath().startsWith("/slow"))
                    slow.await();
                out.write(new byte[1000]);
            } catch (InterruptedException e) { }
        });
        server.start();
        // Only ep1 is served by name; other tests derive the ep2, slow and live urls from this one
        // by string replacement, and all reach the same handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ep1.mp3";
        startServices();
    }

    @After
    public void tearDown() {
        // Released before stopping the server so no handler thread is left blocked on the latch.
        slow.countDown();
        server.stop(0);
    }

    /** The system starts the cache and audio services afresh and hands them to whoever binds them. */
    void startServices() {
        // Emptied so the binds below begin from no recorded services; the restart test calls this
        // again after destroying the first cache service.
        host.services.clear();
        cache = host.bind(P + "AudioCache.action.START", AudioCacheService.class);
        audio = host.bind(P + "audio.action.START", AudioService.class);
    }

    Podcast3744 open() throws Exception {
        // setup() takes the activity through create, start and resume; the pump then lets the
        // playlist load or expand finish before the adapter is read.
        ActivityController<Podcast3744> c = Robolectric.buildActivity(Podcast3744.class).setup();
        host.pump();
        return c.get();
    }

    /** A saved playlist: the app loads it on open (the app's own input for the test's urls). */
    void savePlaylist(String... tracks) throws Exception {
        // Arguments are (url, source) pairs, so pair i/2 gets title "T"+i/2 and description
        // "D"+i/2; for example (u1,"URI",u2,"URI") gives T0/D0 for u1 and T1/D1 for u2. An odd
        // count throws at tracks[i + 1], and values are inserted unescaped.
        StringBuilder sb = new StringBuilder("{\"timestamp\":" + System.currentTimeMillis()
                + ",\"id\":\"Podcast3744/podcast_playlist_241495_86290_3744\",\"tracks\":[");
        for (int i = 0; i < tracks.length; i += 2)
            sb.append(i > 0 ? "," : "").append("{\"url\":\"" + tracks[i] + "\",\"title\":\"T" + i / 2
                    + "\",\"description\":\"D" + i / 2 + "\",\"source\":\"" + tracks[i + 1] + "\"}");
        // Mode 0 is private and overwrites any playlist file from an earlier open.
        try (OutputStream out = app.openFileOutput("Podcast3744_playlist.json", 0)) {
            out.write((sb + "]}").getBytes("UTF-8"));
        }
    }

    static List<MenuItem> contextMenu(Podcast3744 a, int position) {
        // Builds the context menu a long press on the row would show, passing position as both the
        // info's position and id, and returns its items in menu order.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, a.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            items.add(menu.getItem(i));
        return items;
    }

    /**
     * The list of group ids stands for the actions offered for that row in its current state, so
     * tests compare it with an exact list.
     */
    static List<Integer> groups(Podcast3744 a, int position) {
        List<Integer> g = new ArrayList<>();
        for (MenuItem m : contextMenu(a, position))
            g.add(m.getGroupId());
        return g;
    }

    /**
     * Takes the last item with the group, fails with the group number if there is none, and pumps
     * after selecting so the resulting service work has run.
     */
    void context(Podcast3744 a, int position, int group) throws Exception {
        MenuItem item = null;
        for (MenuItem m : contextMenu(a, position))
            if (m.getGroupId() == group)
                item = m;
        assertNotNull("group " + group, item);
        assertTrue(a.onContextItemSelected(item));
        host.pump();
    }

    static boolean option(Podcast3744 a, int id) {
        // A bare options item with only its id set (group and order 0, empty title) is enough for
        // the activity to dispatch on the id.
        return a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
    }

    static String row(Podcast3744 a, int position, int view) {
        // Inflates a fresh row with no recycled view, so the text reflects the row's state at this
        // moment.
        View v = a.getListAdapter().getView(position, null, a.getListView());
        return ((TextView)v.findViewById(view)).getText().toString();
    }

    @Test
    public void firstOpenExpandsAndSavesTheBundledPodcastNextOpenLoadsTheFile() throws Exception {
        // No playlist file exists yet, so opening must both load and expand, giving the three
        // bundled episodes newest first and writing the file.
        Podcast3744 a = open();
        assertEquals(3, a.getListAdapter().getCount());
        assertEquals("Episode 3: Listener Questions", row(a, 0, android.R.id.text1));
        assertTrue(host.actions.toString(), host.actions.contains(P + "Podcast3744.PlaylistManager.action.LOAD")
                && host.actions.contains(P + "Podcast3744.PlaylistManager.action.EXPAND"));
        assertTrue(new File(app.getFilesDir(), "Podcast3744_playlist.json").exists());
        // Cleared so the second open's actions are checked on their own.
        host.actions.clear();
        savePlaylist(url, "URI");
        Podcast3744 b = open();
        assertFalse(host.actions.toString(), host.actions.contains(P + "Podcast3744.PlaylistManager.action.EXPAND"));
        assertEquals(1, b.getListAdapter().getCount());
        assertEquals("T0", row(b, 0, android.R.id.text1));
    }

    @Test
    public void refreshReexpandsThePlaylist() throws Exception {
        savePlaylist(url, "URI");
        Podcast3744 a = open();
        assertEquals(1, a.getListAdapter().getCount());
        // Builds the options menu as the action bar would, so the refresh item object can be
        // checked for its progress view before and after the work finishes.
        com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        com.actionbarsherlock.view.MenuItem refresh = menu.findItem(R.id.refresh);
        assertNotNull(menu.findItem(R.id.about));
        assertNull(menu.findItem(R.id.share));
        // Set before refreshing to show that the re-expand keeps the shuffle mode.
        a.playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        assertTrue(option(a, R.id.refresh));
        // The refresh item carries an action view while the expand is pending and loses it once
        // the pump lets it finish.
        assertNotNull(refresh.getActionView());
        host.pump();
        assertNull(refresh.getActionView());
        assertTrue(host.actions.contains(P + "Podcast3744.PlaylistManager.action.EXPAND"));
        assertEquals(3, a.getListAdapter().getCount());
        assertEquals(ShuffleMode.SHUFFLE, a.playlist.getShuffleMode());
    }

    @Test
    public void playPauseStopRewindPreviousNext() throws Exception {
        Podcast3744 a = open();
        a.findViewById(R.id.play).performClick(); // no track chosen yet: the top row plays
        host.pump();
        assertTrue(audio.isPlaying());
        assertEquals(0, a.playlist.getCurrentIndex());
        // For a row that is neither playing nor cached, the menu offers groups 11, 12, 14 and 4 in
        // that order.
        assertEquals(List.of(11, 12, 14, 4), groups(a, 1));
        String second = a.playlist.getItemUri(1);
        cache.setSavedPosition(second, 3000); // Stream starts at the saved position
        // Group 14 streams row 1, which moves playback off row 0 and leaves row 0's cache status
        // STOPPED.
        context(a, 1, 14);
        assertTrue(audio.isPlaying());
        assertSame(audio.getPlaylist().getItem(1), audio.getCurrentItem());
        assertEquals(CacheStatus.STOPPED, cache.getStatus(a.playlist.getItemUri(0)));
        assertEquals("Streaming", row(a, 1, android.R.id.text2));
        // Starting from the saved 3000 ms and playing for 3000 ms gives about 6000, so at least
        // 5000 leaves slack for timing.
        idleFor(3000);
        assertTrue(a.seekBar.getProgress() >= 5000);
        assertEquals(TimeFormatter.formatMillis(a.seekBar.getProgress()), ((TextView)a.findViewById(R.id.time_current)).getText().toString());
        a.findViewById(R.id.pause).performClick();
        host.pump();
        assertTrue(audio.isPaused());
        assertEquals(CacheStatus.PAUSED, cache.getStatus(second));
        // Group 17 appears in the row's menu only once the row is paused.
        assertTrue(groups(a, 1).contains(17));
        // Idling for 2000 ms while paused must not move the position, so after resuming it stays
        // within 1000 ms of this value.
        int at = audio.getPosition();
        idleFor(2000);
        a.findViewById(R.id.play).performClick();
        host.pump();
        assertTrue(audio.isPlaying());
        assertTrue(audio.getPosition() >= at && audio.getPosition() < at + 1000); // resumed in place
        // Next moves to index 2 and stops caching of row 1, whose status returns to STOPPED.
        a.findViewById(R.id.next).performClick();
        host.pump();
        assertEquals(2, a.playlist.getCurrentIndex());
        assertEquals(CacheStatus.STOPPED, cache.getStatus(second));
        a.findViewById(R.id.prev).performClick();
        host.pump();
        assertEquals(1, a.playlist.getCurrentIndex());
        // The seek is made directly on the service; idle lets the seek bar catch up before group
        // 18 rewinds.
        audio.seekTo(5000);
        idle();
        assertTrue(a.seekBar.getProgress() >= 5000);
        context(a, 1, 18);
        assertTrue(a.seekBar.getProgress() < 1000); // where the rewind went, once the seek is done
        assertTrue(audio.getPosition() < 1000);
        a.findViewById(R.id.stop).performClick();
        host.pump();
        // After stop the service is neither playing nor paused, and the row's cache status is
        // STOPPED again.
        assertFalse(audio.isPlaying() || audio.isPaused());
        assertEquals(CacheStatus.STOPPED, cache.getStatus(second));
    }

    @Test
    public void downloadDeleteDownloadAndPlayCancel() throws Exception {
        String slowUrl = url.replace("ep1", "slow");
        savePlaylist(url, "URI", slowUrl, "URI");
        Podcast3744 a = open();
        // Group 12 downloads row 0 in full, so the file holds both 1000-byte halves and the menu
        // switches to 15, 19 and 4.
        context(a, 0, 12);
        File file = new File(cache.getFilePath(url));
        assertTrue(file.exists());
        assertEquals(2000, file.length());
        assertEquals("Downloaded", row(a, 0, android.R.id.text2));
        assertEquals(List.of(15, 19, 4), groups(a, 0));
        // Group 19 deletes the file; group 11 then downloads again and plays, so the file exists
        // and the playing item is the same url.
        context(a, 0, 19);
        assertFalse(file.exists());
        context(a, 0, 11);
        assertTrue(file.exists());
        assertTrue(audio.isPlaying());
        assertEquals(url, audio.getCurrentItem().getUri());

        a.onContextItemSelected(contextMenu(a, 1).get(1));  // download
        idle();
        // The download intent runs on its own thread because the slow response blocks it until the
        // latch opens.
        Thread t = host.runInBackground(host.next());
        waitFor(() -> cache.getStatus(slowUrl) == CacheStatus.DOWNLOADING);
        // Group 13 cancels while the response is held halfway; releasing the latch afterwards lets
        // the download thread end.
        context(a, 1, 13);
        slow.countDown();
        // The join is bounded at 10 s so a download that never ends cannot hang the run.
        t.join(10000);
        idle();
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(slowUrl));
    }

    @Test
    public void shareRepeatAndGoToCurrentTrack() throws Exception {
        Podcast3744 a = open();
        // Group 4 shares the top row, sending its title and url as plain text.
        context(a, 0, 4);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to: Episode 3: Listener Questions https://podcast.example.com/episodes/episode-03.mp3",
                share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(option(a, R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.repeatMode);
        // The repeat mode is stored as the enum name under REPEAT_MODE in the preferences named
        // after SoundBoardActivity.
        assertEquals("ALL_TRACKS", app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", ""));
        // Each tap on the indicator moves to the next mode: ALL_TRACKS, then OFF, then ONE_TRACK.
        a.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.OFF, a.playlist.repeatMode);
        a.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, a.playlist.repeatMode);

        assertTrue(option(a, R.id.goto_current_track));
        // With nothing played yet, going to the current track shows a toast instead of starting an
        // activity.
        assertEquals(app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        // Streaming row 2 makes it the current track, so the episode screen opens with TRACK_INDEX
        // 2.
        context(a, 2, 14);
        assertTrue(option(a, R.id.goto_current_track));
        Intent episode = shadowOf(a).getNextStartedActivity();
        assertEquals(Podcast3744_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(2, episode.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void preferencesSetThePlayModeAndAboutShowsTheDialog() throws Exception {
        Podcast3744 a = open();
        assertTrue(option(a, R.id.preferences));
        Intent prefs = shadowOf(a).getNextStartedActivity();
        PodcastPreferences p = Robolectric.buildActivity(PodcastPreferences.class, prefs).setup().get();
        // Before anything is set the play mode is STREAM; setting the list preference's value is
        // enough for getPlayMode to return DOWNLOAD.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(a));
        ((ListPreference)p.findPreference("play_mode")).setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(a));
        assertNotNull(p.findPreference("enable_analytics"));

        assertTrue(option(a, R.id.about));
        AlertDialog about = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView)about.findViewById(R.id.app_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void cacheStateSurvivesARestartAndStalePlayingIsCleared() throws Exception {
        savePlaylist(url, "URI", url.replace("ep1", "ep2"), "URI");
        ActivityController<Podcast3744> c = Robolectric.buildActivity(Podcast3744.class).setup();
        host.pump();
        Podcast3744 a = c.get();
        // Row 0 is downloaded and row 1 left streaming, so the restart shows one state kept and
        // one cleared.
        context(a, 0, 12);
        context(a, 1, 14);
        assertEquals(CacheStatus.STREAMING, cache.getStatus(url.replace("ep1", "ep2")));
        // The activity is torn down and the cache service's onDestroy is called, after which the
        // cache file must exist for the new services to read.
        c.pause().stop().destroy();
        cache.onDestroy();
        host.pump();
        assertTrue(new File(app.getFilesDir(), "Podcast3744_cache.dat").exists());

        // New service instances read the saved state: DOWNLOADED stays, and STREAMING, which no
        // stream can still be doing, comes back as STOPPED.
        startServices();
        Podcast3744 b = open();
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url));
        assertEquals(CacheStatus.STOPPED, cache.getStatus(url.replace("ep1", "ep2")));
        assertEquals("Downloaded", row(b, 0, android.R.id.text2));
    }

    /** Calls the track info handler (group 6, never in the menu); the dialog's rows, null where hidden. */
    List<String> trackInfo(Podcast3744 a, int position) throws Exception {
        // The item's id carries the row position, since no context menu info is attached.
        org.robolectric.fakes.RoboMenuItem info = new org.robolectric.fakes.RoboMenuItem(position);
        info.setGroupId(6);
        assertTrue(a.onContextItemSelected(info));
        // The dialog may be opened after other work, so this waits on the activity's flag rather
        // than checking at once.
        waitFor(() -> a.showingTrackInfo);
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(a.infoItem);
        // Filling the dialog here makes the rows reflect this item even when the same dialog
        // object was shown before.
        a.onPrepareDialog(2, dialog);  // as Android does on every showDialog (Robolectric: only on the first)
        List<String> rows = new ArrayList<>();
        // Rows are read in the order title, artist, album, year, shoutcast, description, with null
        // for any row not visible.
        for (int id : new int[] {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text}) {
            TextView v = (TextView)dialog.findViewById(id);
            rows.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : null);
        }
        // The positive button closes the dialog, after which the activity's flag must be cleared
        // again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.showingTrackInfo);
        return rows;
    }

    @Test
    public void trackInfoShowsTheAssetFileAndLiveStreamItemsDialogs() throws Exception {
        String path = new File(app.getFilesDir(), "local.mp3").getPath();
        // Metadata is registered against the file path so the FILE track's dialog can show artist,
        // album and genre.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Talk");
        // The live stream's status page is served at /7.html on the same server as the stream.
        server.createContext("/7.html", x -> {
            // Read by the assertion below as current listeners 5, status 1 shown as online, peak
            // 9, maximum 100, unique 4, bitrate 128, then the song title added under the track
            // title.
            byte[] page = "<html><body>5,1,9,100,4,128,Live Song</body></html>".getBytes("UTF-8");
            x.sendResponseHeaders(200, page.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(page);
            }
        });
        // Three tracks of different sources: a bundled asset, a local file and a live stream,
        // becoming T0, T1 and T2.
        savePlaylist("podcast_playlist_241495_86290_3744", "ASSET", path, "FILE", url.replace("ep1.mp3", "live"), "STREAM");
        Podcast3744 a = open();
        // The track info action is never offered in the menu, so trackInfo calls its handler
        // directly.
        assertFalse(groups(a, 0).contains(6));
        assertEquals(Arrays.asList("T0", null, null, null, null, "D0"), trackInfo(a, 0));
        assertEquals(Arrays.asList("T1", "Artist", "Album", "Talk", null, "D1"), trackInfo(a, 1));
        String ls = System.lineSeparator();
        assertEquals(Arrays.asList("T2" + ls + ls + "Live Song", null, null, null, "Status: online" + ls
                + "Current Listeners: 5 (4 unique)" + ls + "Peak Listeners: 9" + ls + "Max Listeners: 100" + ls
                + "Bitrate: 128", "D2"), trackInfo(a, 2));
    }

    @Test
    public void setRingtoneServiceCopiesTheItemAndBroadcasts() throws Exception {
        // An ASSET item named after the bundled playlist is one the service can copy; the url is
        // changed to "missing" below for the failing run.
        AudioItemBuilder b = new AudioItemBuilder();
        b.url = "podcast_playlist_241495_86290_3744";
        b.title = "Tone";
        b.sourceType = PlaylistSource.ASSET;
        Intent i = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", b.build())
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Podcast3744")
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", android.media.RingtoneManager.TYPE_ALARM);
        // The first run must install the copy as the default alarm tone, with its title kept and
        // is_alarm set.
        host.run(i);
        android.net.Uri tone = android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_ALARM);
        try (android.database.Cursor c = app.getContentResolver().query(tone, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tone", c.getString(c.getColumnIndex("title")));
            assertEquals(1, c.getInt(c.getColumnIndex("is_alarm")));
        }
        b.url = "missing";
        host.run(i.putExtra(P + "SetRingtoneService.AUDIO_ITEM", b.build()));
        // The last two broadcasts come from the two runs in order: a success for the first, an
        // error for the missing asset.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 2).getAction());
        assertEquals(P + "SetRingtoneService.ERROR", sent.get(sent.size() - 1).getAction());
    }
}
