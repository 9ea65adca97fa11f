/*
 * Runs playlist loading, saving and expansion as queued background work, one request at a time,
 * and reports each outcome through broadcasts. LOAD reads a saved file through PlaylistSerializer
 * and rejects it when it is older than a maximum age. EXPAND rebuilds a playlist from string-array
 * resources through PlaylistBuilder and can then save it. SAVE writes a playlist to app-private
 * storage. Each request records a LoadState both in a field and in SharedPreferences, so the
 * static is*() helpers can read progress from other components. CANCEL is acted on in
 * onStartCommand on the main thread by setting volatile flags that the worker thread checks after
 * each long step.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3744_PlaylistManager extends IntentService {

    public Podcast3744_PlaylistManager() {
        // IntentService uses this name for its worker thread, on which onHandleIntent runs.
        super("Podcast3744_PlaylistManager");
    }

    /**
     * Request actions, dispatched by onHandleIntent; ACTION_CANCEL is acted on earlier, in
     * onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.CANCEL";

    /**
     * Extras read from requests; the resource-id extras default to 0 and the max-age extra
     * defaults to one day when absent.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app241495.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app241495.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_STATUS = "com.mivorio.dev86290.app241495.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app241495.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app241495.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app241495.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app241495.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app241495.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Result broadcasts, all sent with CATEGORY_DEFAULT; ACTION_ERROR carries the status name and,
     * when known, the filename or playlist id.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.ERROR";

    /** One day. */
    private static final long DEFAULT_MAX_AGE_MILLISECONDS = 86400000L;

    /** The currently stored playlist. */
    private volatile PlaylistSerializer playlistSerializer;

    /** Regenerates a playlist from resources. */
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * Set only by a CANCEL request; nothing here clears it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Name of the SharedPreferences file that holds the "STATUS" key shared by setStatus and
     * getStatus.
     */
    private static final String PREF_PREFIX = "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager";

    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
     * broadcast read it.
     */
    private volatile LoadState status = LoadState.UNKNOWN;

    /**
     * Attempts to load a saved playlist. If found, checks its age.
     *
     * @param filename The file from which to attempt to load a playlist.
     * @param maxAgeMillis Max age in milliseconds of a saved playlist.
     * @return The loaded playlist, or null if none was found or it could not be used.
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis) {
        Playlist newPlaylist = null;
        // A fresh serializer per load replaces the field, so onStartCommand and onDestroy mark
        // this load, not an earlier one, as cancelled.
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // Time is sampled before loading, so time spent reading the file does not add to
                // the playlist's age.
                final long currentTime = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                // A cancelled or failed load leaves the status as the caller set it and returns null.
                if (!playlistSerializer.isCancelled()
                        && !(playlistSerializer.taskState == TaskState.ERROR)
                ) {
                    // With the one-day default, a file stamped 90,000,000 ms ago gives diff
                    // 90,000,000 > 86,400,000, so it is STALE and null is returned. A negative
                    // diff (stamp in the future) is stale too, and a maxAgeMillis of 0 or less
                    // accepts any age.
                    long diff = currentTime - playlistSerializer.timestamp;
                    if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
                        setStatus(LoadState.STALE);
                    }
                    else {
                        newPlaylist = new Playlist(playlistSerializer, this);
                        setStatus(LoadState.FRESH);
                    }
                }
            }
            catch (final FileNotFoundException e) {
                // File not Found! Do nothing
                Log.w(logTag, "File not found, VAVAVOOM: " + filename);
                // NOT_FOUND is set here so the NOT_LOADED broadcast in onHandleIntent can tell a
                // missing file from a read error.
                setStatus(LoadState.NOT_FOUND);
                newPlaylist = null;
            }
            catch (final IOException e) {
                e.printStackTrace();
                setStatus(LoadState.ERROR_LOADING);
                newPlaylist = null;
            }
        }
        return newPlaylist;
    }

    /**
     * Writes the playlist to an app-private file and broadcasts SAVED; a null or empty argument,
     * or any IOException, falls through to ERROR_SAVING plus an ACTION_ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist2Save, String filename) {
        if (playlist2Save != null && filename != null && !"".equals(filename)) {
            setStatus(LoadState.SAVING);
            playlistSerializer = new PlaylistSerializer(playlist2Save);
            try {
                if (playlistSerializer != null) {
                    playlistSerializer.taskState = TaskState.RUNNING;

                    // Save 'er off...
                    DataOutputStream dos = null;
                    try {
                        // MODE_PRIVATE replaces any existing file of that name with the new
                        // contents.
                        dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                        playlistSerializer.writeTo(dos);
                        playlistSerializer.taskState = TaskState.DONE;
                    }
                    catch (final IOException e) {
                        // Mark the failure, then let the outer handler report it
                        playlistSerializer.taskState = TaskState.ERROR;
                        throw e;
                    }
                    finally {
                        if (dos != null) {
                            try {
                                // Flush runs before close even when writeTo failed; an exception
                                // from either also reaches the outer catch and becomes
                                // ERROR_SAVING.
                                dos.flush();
                            }
                            finally {
                                dos.close();
                            }
                        }
                    }
                    // Reached only when writing, flushing and closing all succeeded, because any
                    // IOException skips past this block.
                    setStatus(LoadState.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                // Returning here keeps a successful save from reaching the error reporting below.
                return;
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(LoadState.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Persists with commit(), which is synchronous, so the static is*() queries made from other
     * components see the new state at once. Call this before broadcastError, which reports the
     * current status.
     */
    private void setStatus(final LoadState status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREF_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers set the error status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Each of these helpers reads the persisted status, so it works from any component with a
     * ContextWrapper and reflects the last commit.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final LoadState loadState = getStatus(context);
        return (loadState == LoadState.EXPANDING);
    }

    static boolean isLoading(final ContextWrapper context) {
        final LoadState loadState = getStatus(context);
        // EXPANDING counts as loading here, and isSaving counts it as saving too, since an expand
        // may end with a save.
        return (loadState == LoadState.LOADING || loadState == LoadState.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper context) {
        final LoadState loadState = getStatus(context);
        return (loadState == LoadState.SAVING || loadState == LoadState.EXPANDING);
    }

    private static LoadState getStatus(final ContextWrapper context) {
        // UNKNOWN is returned when no request has ever stored a status.
        LoadState loadState = LoadState.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_PREFIX, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string is always a LoadState name written by setStatus, so valueOf maps
            // it straight back.
            loadState = LoadState.valueOf(prefs.getString("STATUS", LoadState.UNKNOWN.name()));
        }
        return loadState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A serializer still pending or running is flagged cancelled, except while saving, so a
        // write in progress is not marked cancelled.
        if (status != LoadState.SAVING && playlistSerializer != null
                && (playlistSerializer.taskState == TaskState.PENDING
                        || playlistSerializer.taskState == TaskState.RUNNING)) {
            playlistSerializer.taskState = TaskState.CANCELLED;
        }
        // A builder that has not finished is cancelled so a build still on the worker thread can
        // see it.
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any work so isLoading reports true while the file is
                // read.
                setStatus(LoadState.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECONDS);
                if (filename == null || "".equals(filename)) {
                    setStatus(LoadState.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // After this, status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still
                    // LOADING if the serializer ended cancelled or in ERROR without throwing.
                    final Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
                    // Now re-check whether we've been canceled in between...
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(LoadState.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(ACTION_PLAYLIST_LOADED);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            intentLoaded.putExtra(EXTRA_PLAYLIST, playlist);
                            intentLoaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intentLoaded);
                        }
                    }
                    else { // Call failed
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded, for example STALE or
                        // NOT_FOUND.
                        intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intentNotLoaded);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes isLoading and isSaving both report true until the expand
                // finishes or fails.
                setStatus(LoadState.EXPANDING);
                final Playlist oldPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (oldPlaylist != null) {
                    final String oldPlaylistId = oldPlaylist.getId();
                    // Each id names a string array; the four arrays are passed to withResources
                    // together.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test. savePlaylist then rejects it, and
                    // the error arrives after the EXPANDED broadcast.
                    final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before the build starts skips the resource reads
                    // entirely.
                    if (cancelled) {
                        setStatus(LoadState.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    }
                    else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The rebuilt playlist keeps the old id and activity class name, and
                            // the builder chain below also copies its title, category, description
                            // and owner.
                            playlistBuilder = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getActivityClassName());
                            if (playlistBuilder != null) {
                                final String[] playlistResourceResIds = resources.getStringArray(filesResId);
                                final String[] playlistResourceTitles = resources.getStringArray(titlesResId);
                                final String[] playlistResourceDescriptions = resources.getStringArray(descriptionsResId);
                                final String[] resourceTrackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistBuilder
                                        .withTitle(oldPlaylist.getTitle())
                                        .withCategory(oldPlaylist.getCategory())
                                        .withDescription(oldPlaylist.getDescription())
                                        .withOwner(oldPlaylist.getOwner())
                                        .withResources(playlistResourceResIds, playlistResourceTitles, playlistResourceDescriptions, resourceTrackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel that hit while build() ran wins over any result it returned.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(LoadState.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast before an optional save, so receivers get
                        // the new playlist even if saving later fails.
                        setStatus(LoadState.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            intentExpanded.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intentExpanded);
                        }
                        if (shouldSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(LoadState.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                }
                else {
                    // Without a playlist in the intent there is no id to report, so both error
                    // extras are left out.
                    setStatus(LoadState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(LoadState.SAVING);
                final Playlist playlist2Save = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist does its own null and empty checks and reports ERROR_SAVING for
                // them.
                savePlaylist(playlist2Save, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The volatile flags set here are what the worker thread checks between steps in
                // onHandleIntent.
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.taskState = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, and requests still queued behind the
                // current one are not handled.
                stopSelf();
            }
        }
        // The super call queues the intent as usual, so a CANCEL also reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /** The logging tag. */
    private static final String logTag = "PlaylistManager";
}
