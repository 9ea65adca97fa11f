/*
 * Tests call the playlist manager's onHandleIntent directly with LOAD and EXPAND intents and read
 * back the broadcasts it sends, clearing earlier ones first so each list holds only that job's.
 * EXPAND builds a playlist from an asset path and resource arrays and, with SAVE_AFTER_EXPANDING,
 * writes it to the JSON file that LOAD reads. Several tests run it first to get that file or a
 * playlist to work on. Others check the stale-age rule, the errors for a corrupt or empty file, a
 * CANCEL sent before an expand, and the playlist's parcel round trip and track moves.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The playlist manager's LOAD / EXPAND / SAVE jobs, run on the real service with the intents
 * Podcast3744 sends, and the playlist model they carry.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The JSON file in the app's files directory that EXPAND saves and LOAD reads.
     */
    private static final String FILE = "Podcast3744_playlist.json";

    private final Host host = new Host();
    private final Application app = host.app;
    /**
     * A field initializer, so each test gets the manager from its own Host.
     */
    private final Podcast3744_PlaylistManager manager = host.service(Podcast3744_PlaylistManager.class);

    private Intent load(long maxAge) {
        Intent intent = new Intent(P + "Podcast3744.PlaylistManager.action.LOAD", null, app, Podcast3744_PlaylistManager.class);
        intent.putExtra(P + "PlaylistManager.extra.FILENAME", FILE);
        // Maximum age in milliseconds; the stale test shows 0 loading a file more than a day old.
        intent.putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /** The EXPAND intent of Podcast3744.expandPlaylist. */
    private Intent expand() {
        Intent intent = new Intent(P + "Podcast3744.PlaylistManager.action.EXPAND", null, app, Podcast3744_PlaylistManager.class);
        // The playlist travels as a parcelable extra.
        intent.putExtra(P + "PlaylistManager.extra.PLAYLIST", new PlaylistBuilder(app)
                .setAssetPath("Podcast3744/podcast_playlist_241495_86290_3744")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(ShuffleMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity(P + "Podcast3744_Episode")
                .build());
        intent.putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3744_track_files);
        intent.putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3744_track_titles);
        intent.putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3744_track_descriptions);
        intent.putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3744_track_types);
        intent.putExtra(P + "PlaylistManager.extra.FILENAME", FILE);
        // Makes the expand write FILE, which is what the stale test then rewrites.
        intent.putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /** Runs the intent on the manager and returns the broadcasts it sent. */
    private List<Intent> run(Intent intent) {
        // Clears earlier broadcasts, so the list returned holds only this run's.
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(intent);
        return shadowOf(app).getBroadcastIntents();
    }

    private static String action(Intent broadcast) {
        // Strips the broadcast prefix, leaving a short name such as PLAYLIST_LOADED.
        return broadcast.getAction().replace(P + "Podcast3744.PlaylistManager.broadcast.", "");
    }

    private static String status(Intent broadcast) {
        return broadcast.getStringExtra(P + "PlaylistManager.extra.STATUS");
    }

    private static Playlist playlist(Intent broadcast) {
        return broadcast.getParcelableExtra(P + "PlaylistManager.extra.PLAYLIST");
    }

    private void writeFile(String text) throws Exception {
        FileOutputStream out = app.openFileOutput(FILE, 0);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private String readFile() throws Exception {
        return PlaylistSerializer.readAll(app.openFileInput(FILE));
    }

    @Test
    public void aFileOlderThanTheMaxAgeIsStaleUnlessTheAgeCheckIsOff() throws Exception {
        run(expand());
        // 90000000 ms is 25 hours, older than the 86400000 ms (24 hour) maximum used next.
        long dayAndHourAgo = System.currentTimeMillis() - 90000000L;
        // Rewrites only the first timestamp in the saved JSON, leaving the tracks as they were.
        writeFile(readFile().replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + dayAndHourAgo));

        List<Intent> sent = run(load(86400000L));
        assertEquals("PLAYLIST_NOT_LOADED", action(sent.get(0)));
        assertEquals("STALE", status(sent.get(0)));

        sent = run(load(0L));
        assertEquals("PLAYLIST_LOADED", action(sent.get(0)));
        // A max age of 0 loads the same 25-hour-old file with all three tracks.
        assertEquals(3, playlist(sent.get(0)).size());
    }

    @Test
    public void aCorruptOrEmptyFileIsALoadError() throws Exception {
        // JSON cut off inside the tracks array.
        writeFile("{\"timestamp\":1, \"tracks\": [");
        List<Intent> sent = run(load(0L));
        assertEquals("PLAYLIST_NOT_LOADED", action(sent.get(0)));
        assertEquals("ERROR_LOADING", status(sent.get(0)));

        writeFile("");
        sent = run(load(0L));
        assertEquals("PLAYLIST_NOT_LOADED", action(sent.get(0)));
        assertEquals("ERROR_LOADING", status(sent.get(0)));
    }

    @Test
    public void cancelStopsAnExpandBeforeItSaves() {
        Intent cancel = new Intent(P + "Podcast3744.PlaylistManager.action.CANCEL", null, app, Podcast3744_PlaylistManager.class);
        // The CANCEL goes through onStartCommand before the expand runs, and the expand then ends
        // with one ERROR broadcast and no file saved.
        manager.onStartCommand(cancel, 0, 1);
        List<Intent> sent = run(expand());
        assertEquals("ERROR", action(sent.get(0)));
        assertEquals("CANCELLED_EXPANDING", status(sent.get(0)));
        assertEquals(1, sent.size());
        assertFalse(new File(app.getFilesDir(), FILE).exists());
    }

    @Test
    public void aPlaylistSurvivesAParcelWithItsItemsAndState() {
        Playlist playlist = playlist(run(expand()).get(0));
        playlist.setCurrentIndex(2);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        playlist.setPlaybackState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // Rewinds to the start so the playlist is read back from where it was written.
        parcel.setDataPosition(0);
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();

        assertTrue(copy.isSameAs(playlist));
        assertEquals(2, copy.getCurrentIndex());
        assertEquals(ShuffleMode.SHUFFLE, copy.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, copy.repeatMode);
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(playlist.size(), copy.size());
        assertEquals(playlist.getItem(2).getUri(), copy.getCurrentItem().getUri());
        assertEquals(playlist.getItem(2).getDescription(), copy.getCurrentItem().getDescription());
        assertTrue(AudioItem.isSameItem(copy.getCurrentItem(), playlist.getItem(2)));
        assertEquals(2, copy.indexOfUri(playlist.getItem(2).getUri()));
    }

    @Test
    public void movingOnFollowsTheRepeatMode() {
        Playlist playlist = playlist(run(expand()).get(0));
        // Index 2 is the last of three tracks; with repeat OFF from the expand, a MANUAL next
        // still wraps to 0.
        playlist.setCurrentIndex(2);
        assertTrue(playlist.moveToNext(AdvanceTrigger.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, previous from track 0 wraps back to track 2.
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());
    }
}
