/*
 * Shows a podcast's episode list and lets the user play, download, stream, rewind, delete and
 * share episodes. onCreate either builds the playlist from bundled assets or asks
 * Podcast3744_PlaylistManager to load it, and the manager's reply arrives later as a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. onStart binds AudioService and AudioCacheService
 * and registers four broadcast receivers; onStop saves the playlist, unbinds both services and
 * unregisters the receivers, so the receivers only run between those two calls. The shared fields
 * playlist, audioService and audioCacheService are read by the click handlers, menus and
 * receivers, and each service reference stays null until its binding delivers it.
 */
package com.mivorio.dev86290.app241495;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The list rows, context menu, options menu and transport buttons all work on the single playlist
 * field. onClick dispatches only on the view id, so any button wired to this listener must use one
 * of the ids checked there.
 */
public class Podcast3744 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Bound cache service; while it is null, the context menu offers no cache actions and cache
     * commands are sent as service intents instead.
     */
    AudioCacheService audioCacheService;
    /**
     * Set true once the cache service is connected and cleared in onStop after unbinding, so each
     * onStart binds again.
     */
    boolean cacheServiceBound;
    /**
     * Set before bindService is called in onStart, so that a second onStart before the connection
     * arrives does not issue a second bind.
     */
    private boolean cacheServiceBinding;
    /**
     * Null means not registered; onStart registers a new receiver only when this is null, and
     * onStop unregisters it and resets it to null.
     */
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Bound playback service, or null before the binding completes and after onDestroy; most
     * controls do nothing while it is null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    AudioCacheStore cacheStore;

    /**
     * Whether the options menu keeps its refresh item. It is set in onCreate when the playlist is
     * expandable and is carried across recreation in the instance state.
     */
    private boolean refreshAction;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * The seek bar is looked up lazily on first use and dropped in onStop, so the next use finds
     * it again in the current layout.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    /**
     * Text shown in the track info dialog. Each field is saved and restored with the instance
     * state, and an empty or null field hides that section of the dialog.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;

    // Track info dialog state
    AudioItem infoItem;
    /**
     * The running track info task. onDestroy cancels it, and clearTrackInfoTask drops it once it
     * is done.
     */
    Cancellable cancellable;
    /**
     * True while the track info dialog is showing; onPrepareDialog fills the dialog only when this
     * is set.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState from the dialog's
     * scroll view.
     */
    int trackInfoScrollY;
    /**
     * Inflated once in onCreateDialog for dialog 2, then reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Created on first use and reused, so a new repeat-mode message replaces the text of the toast
     * already on screen instead of stacking another toast.
     */
    private Toast statusToast = null;

    /**
     * List scroll state read in onRestoreInstanceState; onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    /**
     * serviceBound and serviceBinding together keep startAudioService from binding twice; onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Each of the ringtone, notification and alarm flags gates one context menu case, and with the
     * flag false that case only returns true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds the Share item to each row's context menu; shareInMenu decides whether the
     * options menu keeps a share item backed by a ShareActionProvider.
     */
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    boolean autoSaveEnabled = false;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Created on the thread that constructs the activity; it carries the progress updates and the
     * deferred error runnables for track info.
     */
    private final Handler handler = new  Handler();
    private ServiceConnection serviceConnection = new PodcastAudioConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    private PeriodicRunner blinkRunner = new PeriodicRunner(new BlinkRunnable(this));
    /**
     * Posted by updateCacheStatus and removed by cancelCacheStatusUpdate.
     */
    Runnable updateRunnable = new ProgressUpdater(this);

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when refreshAction
     * removes that item.
     */
    private MenuItem refreshItem;
    /**
     * Records a request to show the refresh spinner that arrived before the menu existed.
     * onCreateOptionsMenu acts on it, and it is saved across recreation.
     */
    private boolean refreshPending;

    /**
     * Added to a list row position to get a playlist index. For example, with an offset of 0, row
     * 3 maps to playlist index 3.
     */
    private int playlistOffset;

    /**
     * Last status text shown in the title view. It is saved with the instance state so that
     * onCreate can show it again.
     */
    private String statusText;

    /**
     * Whether the playlist comes from the playlist manager rather than from fixed assets; it
     * decides whether onStop saves the playlist.
     */
    private boolean playlistExpandable;

    Playlist playlist;
    private TextView trackTitleView;

    private ImageView albumArtView;
    /**
     * -1 means the title index has not been resolved yet; onCreate fills it in once.
     */
    int activityIndex = -1;

    /**
     * Started when the cache index file has loaded and cancelled in onStop.
     */
    CacheCleanupTask cleanupTask;
    
    /**
     * Builds share text for one item. With the title "Ep 1", the album "Show", no artist and a
     * date, the result is the listening_to text, " Ep 1 (Show, ", the formatted date, ") " and
     * then the item's URI. With no title, the result is only the listening_to text and the URI, or
     * an empty string when the URI is empty. A null item also gives an empty string.
     */
    private String buildItemDescription(AudioItem item) {
        String trackDescription = "";
        if ( item == null )
            return trackDescription;

        String strListeningTo = getString(R.string.listening_to);
        boolean hasTrackTitle = false;
        boolean hasAlbum = false;
        boolean hasArtist = false;
        boolean hasYear = false;
        String trackTitle = item.getTitle();
        String album = item.getAlbum();
        String artist = item.getArtist();
        String date = item.getDate();
        // The title is the anchor of the text: only when it is present is the parenthesized album,
        // artist and date part added.
        if ( trackTitle != null && trackTitle.length() > 0 ) {
            hasTrackTitle = true;
            trackDescription = strListeningTo + " " + trackTitle;
        }
        if ( album != null && album.length() > 0 )
            hasAlbum = true;
        if ( artist != null && artist.length() > 0 )
            hasArtist = true;
        if ( date != null && date.length() > 0 )
            hasYear = true;
        if ( hasTrackTitle ) {
            // The parentheses are added only when at least one detail exists, so a bare title
            // gives the listening_to text, the title and then the URI with no empty "()".
            if ( hasAlbum || hasArtist || hasYear ) {
                trackDescription += " (";
                if ( hasAlbum ) {
                    trackDescription += album;
                    if ( hasArtist ) {
                        trackDescription += ", " + artist;
                    }
                    if ( hasYear ) {
                        // The raw date string is parsed to milliseconds and then formatted as an
                        // abbreviated date in the device's locale, rather than shown as stored.
                        long timeInMs = DateParser.parse(date).getTime();
                        String dateString = DateUtils.formatDateTime(this, timeInMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        trackDescription += ", " + dateString;
                    }
                } else if ( hasArtist ) {
                    trackDescription += artist;
                    if ( hasYear ) {
                        long timeInMs = DateParser.parse(date).getTime();
                        String dateString = DateUtils.formatDateTime(this, timeInMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        trackDescription += ", " + dateString;
                    }
                } else if ( hasYear ) {
                    long timeInMs = DateParser.parse(date).getTime();
                    String dateString = DateUtils.formatDateTime(this, timeInMs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    trackDescription += dateString;
                }
                trackDescription += ")";
            }
            // Separates the title part from the URI that follows it.
            if ( trackDescription.length() > 0 )
                trackDescription += " ";
            trackDescription += item.getUri();
        } else {
            // Without a title, the URI alone identifies the track, and an empty URI leaves the
            // description empty so that callers fall back to the screen title.
            String uri = item.getUri();
            if ( uri != null && uri.length() > 0 )
                trackDescription = strListeningTo + " " + item.getUri();
        }
        return trackDescription;
    }
    
    /**
     * Reacts to broadcasts from the cache service. A status change only redraws the rows, while a
     * finished download may start playback when its AUTOPLAY extra asks for it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        final Podcast3744 activity;

        public AudioCacheServiceReceiver(Podcast3744 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.STATUS_CHANGE".equals(action) ) {
                // Redrawing lets each row pick up its new cache status from the adapter.
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            } else if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev86290.app241495.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ) {
                // The source URI is the key that connects a cache event to a playlist row, and
                // events for URIs that are not in this playlist are ignored.
                String key = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
                if ( key != null && key.length() > 0 ) {
                    // See if it's in the current playlist, and if it's set to start playing
                    int track = -1;
                    if ( playlist != null )
                        track = playlist.indexOfUri(key);
                    if ( track != -1 ) {
                        // AUTOPLAY is true for "download and play"; the fallback download intent
                        // in onContextItemSelected sets it explicitly.
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
                        if ( autoPlay ) {
                            // When the service is bound, it is handed this playlist first, so the
                            // TRACK_INDEX in the play intent refers to this list's order.
                            if ( audioService != null ) {
                                audioService.setPlaylist(playlist);
                                audioService.refreshState();
                                audioService.setManualControl(true);
                            }
                            Intent playIntent = new Intent("com.mivorio.dev86290.app241495.audio.action.PLAY", null, Podcast3744.this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", track);
                            playIntent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
                            // The play intent is sent even while unbound; startAudioService then
                            // binds so this screen can follow the playback.
                            startService(playIntent);
                            startAudioService();
                        }
                    }
                }
            } else if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.DELETED".equals(action) ) {
                String key = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
                // The deletion toast is shown only when the deleted file belongs to a track in
                // this screen's playlist.
                if ( key != null && key.length() > 0 && playlist != null ) {
                    int track = playlist.indexOfUri(key);
                    if ( track != -1 )
                        Toast.makeText(Podcast3744.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.LOADED".equals(action) ) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
                // Reacts only when the loaded cache file is this screen's own
                // "Podcast3744_cache.dat". A new cleanup task replaces the field each time, and
                // onStop cancels whichever one is current.
                if ( fileName != null && fileName.equals("Podcast3744_cache.dat") ) {
                    cleanupTask = new CacheCleanupTask(activity);
                    if ( cleanupTask != null )
                        cleanupTask.execute();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.CANCELLED".equals(action) ) {
                // No action needed
            } else if ( "com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR".equals(action) ) {
                // No action needed
            }
        }

    }

    /**
     * Follows the playback service's broadcasts. Every action is ignored unless the service is
     * playing this screen's playlist, so playback of another list never moves this screen's seek
     * bar or rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Podcast3744 activity;

        public AudioServiceReceiver(Podcast3744 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            boolean isPlayingList = isPlayingPlaylist();
            if ( isPlayingList ) {
                // A state change redraws the rows and restarts the progress updates through
                // updateCacheStatus.
                if ( "com.mivorio.dev86290.app241495.broadcast.STATE_CHANGED".equals(action) ) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                    updateCacheStatus();
                } else if ( "com.mivorio.dev86290.app241495.broadcast.POSITION_CHANGED".equals(action) ) {
                    if ( seekBar != null ) {
                        // A missing position extra counts as 0. The value is used both as seek bar
                        // progress and as milliseconds for TimeFormatter, so the seek bar's max
                        // must be in the same unit, which updateCacheStatus sets from getDuration.
                        int seekPos = intent.getIntExtra("com.mivorio.dev86290.app241495.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPos);
                        if ( currentTimeView == null )
                            currentTimeView = (TextView)findViewById(R.id.time_current);
                        if ( currentTimeView != null ) {
                            String sCurrentTime = TimeFormatter.formatMillis(seekPos);
                            currentTimeView.setText(sCurrentTime);
                        }
                    }
                } else if ( "com.mivorio.dev86290.app241495.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                    // No action needed
                } else if ( "com.mivorio.dev86290.app241495.broadcast.TRACK_CHANGED".equals(action) ) {
                    // No action needed
                } else if ( "com.mivorio.dev86290.app241495.broadcast.ERROR".equals(action) ) {
                    // A playback error message replaces the title text through showStatus and is
                    // remembered for recreation.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE");
                    if ( errorMessage != null )
                        showStatus(errorMessage);
                }
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist isSameAs
     * this one. Prev and next use this test to choose between commanding the service and only
     * moving the local index.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Stores the text even when the title view cannot be found, so onCreate can show it again
     * after recreation. The view is looked up lazily because playTrack and onStop drop it.
     */
    private void showStatus(String message) {
        statusText = message;
        if ( trackTitleView == null )
            trackTitleView = (TextView)findViewById(com.mivorio.dev86290.app241495.R.id.track_title);
        if ( trackTitleView != null )
            trackTitleView.setText(message);
    }

    // Whether the cached file for the given source exists on disk
    boolean isFileCached(String uri) {
        // The checks run left to right, so getFilePath is called only when the service is bound
        // and the URI is non-empty; otherwise the result is false without touching the disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // View toggled by BlinkRunnable
    View blinkView;
    boolean blinkShow;

    // This screen lets the audio service track the cache
    static boolean isCachingEnabled() {
        return true;
    }

    // Refresh the rows' cache status and the position display
    final void updateCacheStatus() {
        // Redraws the rows, sets the seek range from the service's duration, and restarts the
        // periodic progress runnable.
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if ( adapter != null )
            adapter.notifyDataSetChanged();
        if ( seekBar == null )
            seekBar = (SeekBar)findViewById(R.id.seek_bar);
        // The max is set only for a positive duration, so an unknown duration of 0 leaves the
        // previous range in place.
        if ( seekBar != null && audioService != null && audioService.getDuration() > 0 )
            seekBar.setMax(audioService.getDuration());
        // Removing any queued copy before posting means repeated STATE_CHANGED broadcasts never
        // stack several progress loops.
        cancelCacheStatusUpdate();
        handler.post(updateRunnable);
    }

    final void cancelCacheStatusUpdate() {
        // The runnable is removed from both the handler and the seek bar's message queue, in case
        // it was posted to the view.
        handler.removeCallbacks(updateRunnable);
        if ( seekBar != null )
            seekBar.removeCallbacks(updateRunnable);
    }

    final void setCurrentTime(String time) {
        // Looked up lazily because the view can be dropped and looked up again across lifecycle
        // changes.
        if ( currentTimeView == null )
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if ( currentTimeView != null )
            currentTimeView.setText(time);
    }

    // The item whose info was being fetched is done
    final void clearInfoItem() {
        infoItem = null;
    }

    /**
     * Dropping the finished task means onDestroy has nothing left to cancel.
     */
    final void clearTrackInfoTask() {
        cancellable = null;
    }

    // New track info starts at the top of the dialog
    final void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from its asset path, passing resource
     * array ids for the file names, titles, descriptions and track types. The manager is also told
     * to save the result to the JSON file after expanding. The result comes back as a
     * PLAYLIST_EXPANDED broadcast, which PlaylistManagerReceiver handles by replacing the playlist
     * and hiding the spinner.
     */
    final void expandPlaylist() {
        Intent managerIntent = new Intent("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.EXPAND", null, this, Podcast3744_PlaylistManager.class);
        // The shuffle mode comes from getShuffleMode, so an expansion keeps the mode already in
        // use; repeat always restarts at OFF.
        Playlist newList = new PlaylistBuilder(this)
                .setAssetPath("Podcast3744/podcast_playlist_241495_86290_3744")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev86290.app241495.Podcast3744_Episode")
                .build();
        if ( newList != null ) {
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST", newList);
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3744_track_files);
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3744_track_titles);
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3744_track_descriptions);
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3744_track_types);
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.FILENAME", "Podcast3744_playlist.json");
            managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(managerIntent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR with status ERROR_EXPANDING
            // calls hideRefreshProgress.
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            // When building fails, the existing playlist is bound to the list again and the saved
            // scroll position is restored.
            restoreListState(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        // Takes the mode in this order: the playlist's mode, then the service's mode, then
        // SEQUENTIAL. In onCreate the playlist is still null while it is being built, so the
        // service's mode or SEQUENTIAL applies there.
        ShuffleMode shuffleMode = null;
        if ( shuffleMode == null ) {
            if ( playlist != null )
                shuffleMode = playlist.getShuffleMode();
            else if ( audioService != null )
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * On the first call, creates the EpisodeAdapter for the playlist. On later calls, it swaps the
     * new playlist and cache service into the existing adapter so the list keeps its adapter. In
     * both cases it then scrolls back to the position stored by saveListState.
     */
    private void restoreListState(ListView listView) {
        int index;
        int top;
        if ( listView != null ) {
            if ( getListAdapter() == null ) {
                setListAdapter(new EpisodeAdapter(this, playlist, audioCacheService));
            } else {
                // The only adapter this screen installs is an EpisodeAdapter, so the cast holds.
                EpisodeAdapter episodeAdapter = (EpisodeAdapter)getListAdapter();
                if ( episodeAdapter != null ) {
                    episodeAdapter.setPlaylist(playlist);
                    // While the cache service is unbound, the adapter keeps its current cache
                    // reference, which onStop sets to null.
                    if ( audioCacheService != null )
                        episodeAdapter.setAudioCache(audioCacheService);
                }
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if ( prefs != null ) {
                // Missing keys default to 0, so on first use the list starts at the top.
                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                // Scrolls the saved first row back to its saved pixel offset. For example, an
                // index of 5 and a top of -20 put row 5 at the top with 20 pixels scrolled above
                // the edge.
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    private void showRefreshProgress() {
        // Replaces the refresh icon with an indeterminate progress layout. If the menu has not
        // been created yet, the request is kept in refreshPending for onCreateOptionsMenu to
        // apply.
        if ( refreshItem != null ) {
            refreshItem.setActionView(com.mivorio.dev86290.app241495.R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Clearing the action view restores the normal refresh icon, and clearing refreshPending
        // stops a later menu creation from showing the spinner again.
        if ( refreshItem != null )
            refreshItem.setActionView(null);
        refreshPending = false;
    }

    final void savePlaylist() {
        // Hands the current playlist to the manager to write to the JSON file. The write is
        // asynchronous, and the PLAYLIST_SAVED reply is ignored.
        Intent managerIntent = new Intent("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.SAVE", null, this, Podcast3744_PlaylistManager.class);
        managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.FILENAME", "Podcast3744_playlist.json");
        managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST", playlist);
        startService(managerIntent);
    }

    final void startAudioService() {
        // Binds only when neither bound nor already binding, so repeated onStart calls and
        // autoplay broadcasts produce one binding. BIND_AUTO_CREATE creates the service if it is
        // not running.
        if ( !serviceBound && !serviceBinding ) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev86290.app241495.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The same mode is applied to the service and the playlist so that both follow it.
        if ( audioService != null )
            audioService.setRepeatMode(repeatMode);
        // If there's an attached playlist, update its mode, too
        if ( playlist != null )
            playlist.setRepeatMode(repeatMode);
        // Save the repeat mode in preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app241495.SoundBoardActivity", MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // See if we have a message to display
        if ( message != null && message.length() > 0 ) {
            // Show a toast with the new mode
            if ( message != null && message.length() > 0 ) {
                if ( this.statusToast == null )
                    this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if ( this.statusToast != null ) {
                    this.statusToast.setText(message);
                    this.statusToast.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs the shared hook before super, because super finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if ( v != null ) {
            int viewId = v.getId();
            // Play hands this playlist to the service and starts it at the playlist's current
            // index, or at 0 without a playlist. Nothing happens while the service is unbound.
            if ( viewId == R.id.play ) {
                if ( audioService != null ) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();
                    // The action strings come from the service itself, so this screen does not
                    // need to know the player's intent actions.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3744");
                }
            } else if ( viewId == R.id.pause ) {
                if ( audioService != null )
                    startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
            } else if ( viewId == R.id.stop ) {
                if ( audioService != null )
                    startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
            } else if ( viewId == R.id.prev ) {
                // When the service is playing this list, the service changes track. Otherwise only
                // the local current index moves and the rows redraw, without starting playback.
                if ( isPlayingPlaylist() ) {
                    startService(new Intent(audioService.getPrevAction(), null, this, AudioService.class));
                } else if ( playlist != null ) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if ( viewId == R.id.next ) {
                if ( isPlayingPlaylist() ) {
                    startService(new Intent(audioService.getNextAction(), null, this, AudioService.class));
                } else if ( playlist != null ) {
                    // Moving forward locally passes AdvanceTrigger.MANUAL.
                    playlist.moveToNext(AdvanceTrigger.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if ( viewId == R.id.indicator_shuffle_box ) {
                ShuffleMode shuffleMode = getShuffleMode();
                if ( shuffleMode == ShuffleMode.SEQUENTIAL )
                    shuffleMode = ShuffleMode.SHUFFLE;
                else
                    shuffleMode = ShuffleMode.SEQUENTIAL;
            } else if ( viewId == R.id.indicator_repeat_box ) {
                // Each tap cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
                // a toast naming the new mode. Without a playlist the mode reads as OFF, so the
                // first tap selects ONE_TRACK.
                RepeatMode repeatMode = ( playlist != null ) ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks run in this order: storage mounted, playlist present, valid index, item not a live
     * stream, then the phone check. The first check that fails shows its own toast. When all pass,
     * the item, the playlist folder and the type go to SetRingtoneService, whose result arrives as
     * a broadcast for SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // Check for external storage
        String status = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(status) ) {
            // Check if a playlist has been set; if not there's nothing to do
            if ( playlist != null ) {
                // Try to get the selected audio item
                AudioItem audioItem = null;
                if ( playlist.isValidIndex(trackIndex) )
                    audioItem = playlist.getItem(trackIndex);
                if ( audioItem != null ) {
                    // Check for live stream
                    if ( audioItem.getSource().isLiveStream() ) {
                        Toast.makeText(this,
                                        getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Check for a phone radio
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        // A null TelephonyManager counts as having a radio. Only a device that
                        // reports PHONE_TYPE_NONE is refused, and only for the ringtone type, so
                        // notification and alarm sounds still go through.
                        boolean hasPhoneRadio = telephonyManager == null
                                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if ( hasPhoneRadio || ringtoneType != RingtoneManager.TYPE_RINGTONE ) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev86290.app241495.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev86290.app241495.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev86290.app241495.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                            getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings used in toasts. Any other value
     * throws IllegalArgumentException, so callers must pass one of those three types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch ( ringtoneType ) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Marks the track as current and hands the playlist to the service with manual control. The
     * play intent carries TRACK_INDEX and, when the cache has a saved position of 0 or more,
     * SEEK_TO, so a negative saved position means play from the start. Binds with the same intent
     * when not yet bound.
     */
    private void playTrack(int trackIndex) {
        if ( playlist != null )
            playlist.setCurrentIndex(trackIndex);
        // The item is looked up through the adapter at the same index that is used in the
        // playlist, so the adapter rows must match the playlist order.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if ( audioItem != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setManualControl(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", trackIndex);
            if ( audioCacheService != null ) {
                String sourceUri = audioItem.getUri();
                int cacheSeekPosition = audioCacheService.getSavedPosition(sourceUri);
                if ( cacheSeekPosition >= 0 )
                    playIntent.putExtra("com.mivorio.dev86290.app241495.extra.SEEK_TO", cacheSeekPosition);
            }
            startService(playIntent);
            // Dropped so that the next showStatus looks up the title view again.
            trackTitleView = null;
            if ( !serviceBound ) {
                serviceBinding = true;
                bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands the playlist to the service while keeping its place. If the service holds a different
     * instance of the same playlist, the current track is carried over: the service's index is
     * used when it still points at the service's current item; otherwise the item is found in the
     * new list by identity and then by URI. Suppose the service plays the item that was index 4
     * and is now 6 in the new list: the new current index becomes 6. If the lists are not the
     * same, the method returns and the service keeps its own playlist.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if ( audioService != null && newPlaylist != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ( servicePlaylist != null ) {
                // An identical instance needs no track matching; only the playback state is copied
                // and the list is handed over.
                if ( !servicePlaylist.isIdentical(playlist) ) {
                    if ( !servicePlaylist.isSameAs(newPlaylist) )
                        return;
                    // The playlist is the same, just a different instance.
                    // Find the current track in the new instance, if it's there,
                    //    and make it the current track.
                    int track = servicePlaylist.getCurrentIndex();
                    if ( track == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(track), audioService.getCurrentItem()) ) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if ( audioItem != null ) {
                            track = newPlaylist.indexOf(audioItem);
                            if ( track == -1 )
                                track = newPlaylist.indexOfUri(audioItem.getUri());
                        } else {
                            track = -1;
                        }
                    }
                    if ( newPlaylist.isValidIndex(track) )
                        newPlaylist.setCurrentIndex(track);
                }
                // The new instance takes the service's playback state, so the rows show the right
                // play or pause status.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev86290.app241495.R.layout.audio_list);

        // Start analytics
        Analytics.initialize(this);

        // Get the index that picks this screen's title
        if ( activityIndex == -1 )
            activityIndex = ActionBarHelper.getActivityIndex(this);

        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.applyTitle(actionBar, activityIndex);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrostingView = findViewById(com.mivorio.dev86290.app241495.R.id.background_frosting);
        if ( backgroundFrostingView != null )
            backgroundFrostingView.setBackgroundColor(0x7F333333);

        // True when the track info dialog was open, or when info was still being fetched for an
        // item.
        boolean restoringTrackInfo = false;
        if ( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            infoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if ( infoItem != null )
                restoringTrackInfo = true;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status or error text back in the title after recreation.
            if ( statusText != null )
                showStatus(statusText);
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        if ( !Podcast3744_PlaylistManager.isLoading(this) ) {
            // There's no playlist manager running,
            //   so check if this playlist is expandable
            playlistExpandable = Playlist.isExpandable(this);
            if ( playlistExpandable ) {
                refreshAction = true;
                // Start the Playlist Manager so it can load or expand the playlist
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                Intent managerIntent = new Intent("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.action.LOAD", null, this, Podcast3744_PlaylistManager.class);
                managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.FILENAME", "Podcast3744_playlist.json");
                managerIntent.putExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(managerIntent);
            } else {
                // The playlist is not expandable, so it is built from the bundled assets and bound
                // at once, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setAssetPath("Podcast3744/podcast_playlist_241495_86290_3744")
                        .loadTracks(this)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev86290.app241495.Podcast3744_Episode")
                        .build();
                restoreListState(listView);
            }
        } else {
            // Check for the case where we rotated while we were saving or expanding
            if ( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable(this);
                refreshAction = playlistExpandable;
            }
            // If the playlist manager is currently expanding, show that
            //   it's hard at work
            if ( Podcast3744_PlaylistManager.isExpanding(this) )
                showRefreshProgress();
        }
        // The volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ServiceHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Get the position of the selected view
        int position = info.position;
        // The row position plus the offset gives the playlist index, which is checked before any
        // item is read.
        int listIndex = playlistOffset + position;

        if ( playlist != null && playlist.isValidIndex(listIndex) ) {
            // Get the playlist item
            AudioItem audioItem = playlist.getItem(listIndex);

            // Add menu items
            if ( audioItem != null )
                menu.setHeaderTitle(audioItem.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if ( audioCacheService != null ) {
                boolean hasCacheOptions = false;
                // Download-type options apply only to cacheable, non-local items that are not
                // cached yet; every other item takes the play and control branch.
                if ( audioItem != null && audioItem.isCacheable() && !audioItem.isLocal() ) {
                    String sourceUri = audioItem.getUri();
                    boolean alreadyInCache = audioCacheService != null && audioCacheService.isCached(sourceUri);
                    if ( !alreadyInCache ) {
                        hasCacheOptions = true;
                    }
                }
                if ( hasCacheOptions ) {
                    String sourceUri = audioItem.getUri();
                    boolean notInCacheYet = false;
                    CacheStatus cacheEntry;
                    if ( audioCacheService != null ) {
                        cacheEntry = audioCacheService.getStatus(sourceUri);
                        // Download is offered for any status other than QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING, such as STREAMING or no entry at all.
                        if ( cacheEntry == CacheStatus.QUEUED
                                || cacheEntry == CacheStatus.DOWNLOADING
                                || cacheEntry == CacheStatus.DOWNLOADED
                                || cacheEntry == CacheStatus.PLAYING )
                            notInCacheYet = false;
                        else
                            notInCacheYet = true;
                    }
                    if ( notInCacheYet ) {
                        // Don't offer download and play if it's already streaming
                        if ( audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING ) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }
                    sourceUri = audioItem.getUri();
                    // Cancel appears only during an active download, not while the item is queued.
                    boolean canBeCanceled = audioCacheService != null && audioCacheService.getStatus(sourceUri) == CacheStatus.DOWNLOADING;
                    if ( canBeCanceled ) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }
                    sourceUri = audioItem.getUri();
                    boolean notInCacheAtAll = false;
                    if ( audioCacheService != null ) {
                        cacheEntry = audioCacheService.getStatus(sourceUri);
                        // Streaming is offered unless the item is streaming, downloading,
                        // downloaded or playing, so a queued item can still be streamed.
                        if ( cacheEntry == CacheStatus.STREAMING
                                || cacheEntry == CacheStatus.DOWNLOADING
                                || cacheEntry == CacheStatus.DOWNLOADED
                                || cacheEntry == CacheStatus.PLAYING )
                            notInCacheAtAll = false;
                        else
                            notInCacheAtAll = true;
                    }
                    if ( notInCacheAtAll ) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // A row counts as the current track only when the service plays this playlist
                    // and the row is its current index. Pause then needs active playback; stop
                    // needs playback or pause; rewind needs a position above 0. For other rows,
                    // rewind needs a saved cache position above 0.
                    boolean isCurrentTrack = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                    if ( isCurrentTrack && audioService.isPlaying() )
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    if ( isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()) ) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if ( audioService != null && audioService.getPosition() > 0 )
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    } else if ( audioCacheService.getSavedPosition(audioItem.getUri()) > 0 ) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                    // This branch reads the playlist's own playback state. Play is hidden only for
                    // the current track while it is Playing. Pause shows while Playing or
                    // Preparing, and stop shows unless the state is Stopped.
                    PlaybackState playbackState = playlist.getPlaybackState();
                    if ( !isCurrentTrack || playbackState != PlaybackState.Playing )
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    if ( isCurrentTrack ) {
                        if ( playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing )
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        if ( playbackState != PlaybackState.Stopped )
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if ( audioService != null && audioService.getPosition() > 0 )
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    } else if ( audioCacheService.getSavedPosition(audioItem.getUri()) > 0 ) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    // Delete is offered only when the cache already holds the file.
                    if ( audioItem != null && audioCacheService.isCached(audioItem.getUri()) ) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }
            if ( shareEnabled )
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int index = item.getItemId();
        if ( index != -1 ) {
            int position = index;
            position += playlistOffset;
            switch (item.getGroupId()) {
                case 1: // Set as Ringtone
                    if ( ringtoneEnabled ) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set as Notification Sound
                    if ( notificationEnabled ) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set as Alarm Sound
                    if ( alarmEnabled ) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if ( shareEnabled ) {
                        Intent shareIntent = null;
                        if ( playlist != null ) {
                            AudioItem audioItem = playlist.getItem(position);
                            if ( audioItem != null ) {
                                String trackDescription = buildItemDescription(audioItem);
                                // When the item has no title and no URI, the share text falls back
                                // to the listening_to text and the screen's title.
                                if ( trackDescription.length() == 0 ) {
                                    String packageListName = ActionBarHelper.getActivityTitle(this, activityIndex);
                                    trackDescription = getString(R.string.listening_to) + " " + packageListName;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if ( shareIntent != null ) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // Track Info
                    if ( playlist != null ) {
                        AudioItem audioItem;
                        audioItem = playlist.getItem(position);
                        if ( audioItem != null ) {
                            // infoItem must be set before showDialog(3), because onPrepareDialog
                            // reads it to start the info fetch.
                            infoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: {
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Live streams and non-cacheable items cannot be downloaded, so they are
                        // skipped.
                        if ( audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream() ) {
                            if ( audioCacheService != null ) {
                                // With the service bound, the download is started directly.
                                // Otherwise the DOWNLOAD intent sets AUTOPLAY to true, so the
                                // later DOWNLOADED broadcast starts playback in
                                // AudioCacheServiceReceiver.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast3744");
                        }
                    }
                }
                break;
                case 12:
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ( audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream() ) {
                            if ( audioCacheService != null ) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if ( playlist != null && audioCacheService != null ) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ( audioItem != null ) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // The stream and play cases both go through playTrack, which passes any saved
                    // position to the service.
                    playTrack(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3744");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Podcast", "Play", "Podcast3744");
                    break;
                case 16: {
                    // The current-track test is repeated because playback may have changed since
                    // the menu was built. Manual control is set before the pause is sent.
                    boolean isCurrentTrack = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if ( isCurrentTrack ) {
                        audioService.refreshState();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
                    }
                }
                break;
                case 17: {
                    boolean isCurrentTrack = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if ( isCurrentTrack ) {
                        audioService.refreshState();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
                    }
                }
                break;
                case 18: {
                    boolean isTrackToRewind = false;
                    if ( audioService != null && playlist != null ) {
                        // Rewinding the current track seeks the service to 0 and also clears the
                        // saved position. For any other track, only the saved position is cleared,
                        // which needs the cache service. The rows then redraw to show the reset.
                        boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position); 
                        if ( isCurrentTrack ) {
                            audioService.refreshState();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            if ( audioCacheService != null )
                                audioCacheService.setSavedPosition(playlist.getItemUri(position), 0);
                            isTrackToRewind = true;
                        } else if ( audioCacheService != null ) {
                            audioCacheService.setSavedPosition(playlist.getItemUri(position), 0);
                            isTrackToRewind = true;
                        }
                        if ( isTrackToRewind ) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if ( adapter != null )
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 19:
                    if ( playlist != null ) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ( audioItem != null ) {
                            if ( audioCacheService != null ) {
                                // When the cache service is unbound, a DELETE intent is sent
                                // instead; either way a DELETED broadcast produces the toast in
                                // AudioCacheServiceReceiver.
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog returnDialog = null;
        switch ( id ) {
            case 2: // Track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new DismissClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this));
                returnDialog = builder.create();
                break;
            case 3: // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(this));
                returnDialog = progressDialog;
                break;
            case 0: // About
                returnDialog = AboutDialogs.createDialog(this);
                break;
            default:
                returnDialog = super.onCreateDialog(id);
                break;
        }
        return returnDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the menu inflater
        MenuInflater inflater = getSupportMenuInflater();

        // Inflate the menu
        inflater.inflate(com.mivorio.dev86290.app241495.R.menu.podcast_list_options_menu, menu);
        if ( shareInMenu ) {
            // Configure share menu item
            MenuItem shareItem = menu.findItem(R.id.share);
            if ( shareItem != null ) {
                ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                // Share history is kept in its own file, and the share intent is built once when
                // the menu is created.
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonItems(inflater, menu);

        if ( refreshAction ) {
            refreshItem = menu.findItem(R.id.refresh);
            if ( refreshPending ) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private Intent createShareIntent() {
        // Picks the share text in this order. While the service is active, it uses the now-playing
        // text (skipping the no_track placeholder) followed by the current item's URI. Otherwise
        // it describes the playlist's current item. If the text is still empty, it falls back to
        // the screen title. The result is always a text/plain ACTION_SEND intent.
        Intent shareIntent = null;
        String trackDescription = "";
        if ( audioService != null && audioService.isActive() ) {
            // The service is active, so describe the track it's on
                String trackTitle = audioService.getNowPlayingText();
                if ( trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)) ) {
                    trackDescription = getString(R.string.listening_to) + " " + trackTitle;
                }
            AudioItem currentItem = audioService.getCurrentItem();
            if ( currentItem != null ) {
                if ( trackDescription.length() > 0 )
                    trackDescription += " ";
                trackDescription += currentItem.getUri();
            }
        } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
            AudioItem audioItem = playlist.getCurrentItem();
            trackDescription = buildItemDescription(audioItem);
        }
        if ( trackDescription.length() == 0 ) {
            String packageListName = ActionBarHelper.getActivityTitle(this, activityIndex);
            trackDescription = getString(R.string.listening_to) + " " + packageListName;
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return shareIntent;
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if ( cancellable != null ) {
            cancellable.cancel(true);
            cancellable = null;
        }

        infoItem = null;
        audioService = null;

        if ( albumArtView != null ) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    private void saveListState() {
        // Stores the first visible row, its top pixel offset (0 when the list has no children),
        // the playback state name and the current index in this activity's preferences.
        // restoreListState reads back listIndex and listTop.
        int index = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int topT = top == null ? 0 : top.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor prefsE = prefs.edit();
            if ( prefsE != null ) {
                prefsE.putInt("listIndex", index);
                prefsE.putInt("listTop", topT);
                if ( playlist != null ) {
                    prefsE.putString("playerState", playlist.getPlaybackState().name());
                    prefsE.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsE.commit();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int pos = playlistOffset + position;
        if ( pos >= 0 ) {
            Intent detailIntent = new Intent(this, Podcast3744_Episode.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("TRACK_INDEX", pos);
            detailIntent.putExtra("PLAYLIST", playlist);
            startActivity(detailIntent);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;
        switch ( item.getItemId() ) {
            case R.id.preferences:
                handled = true;
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so restoreListState returns to it
                // when the new playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                Analytics.trackEvent("Podcast", "Refresh", "Podcast3744");
                Analytics.trackCustomEvent("Podcast", "Refresh", null);
                break;
            case R.id.stop:
                if ( audioService != null )
                    startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                break;
            }
            case R.id.shuffle_mode_off: {
                break;
            }
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when there is a playlist; otherwise they
                // pass to ActionBarHelper and super.
                if ( playlist != null ) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null ) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null ) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                // Uses the same test as onPrepareOptionsMenu. Without a current track in the
                // service's playlist, a toast is shown instead, and the item always counts as
                // handled.
                if ( playlist != null && audioService != null ) {
                    boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if ( isPlayingPlaylist && currentTrackIndex != -1 ) {
                        Intent detailIntent = new Intent(this, Podcast3744_Episode.class);
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        detailIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                        detailIntent.putExtra("PLAYLIST", playlist);
                        startActivity(detailIntent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        if ( !handled ) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if ( !handled )
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.prePause();
        ActivityHooks.onPause(this);
        super.onPause();

        // Saving on every pause keeps the list position and track even if the process is killed
        // while in the background.
        saveListState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch ( id ) {
            case 2: // Track info
                if ( showingTrackInfo && trackInfoView != null ) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if ( titleText != null ) {
                        if ( infoTitle != null && infoTitle.length() > 0 )
                            titleText.setText(infoTitle);
                        else
                            titleText.setText(getString(R.string.no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ( infoArtist != null && infoArtist.length() > 0 ) {
                        if ( artistHeading != null )
                            artistHeading.setVisibility(View.VISIBLE);
                        if ( artistLine != null )
                            artistLine.setVisibility(View.VISIBLE);
                        if ( artistText != null ) {
                            artistText.setText(infoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( artistHeading != null )
                            artistHeading.setVisibility(View.GONE);
                        if ( artistLine != null )
                            artistLine.setVisibility(View.GONE);
                        if ( artistText != null )
                            artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ( infoAlbum != null && infoAlbum.length() > 0 ) {
                        if ( albumHeading != null )
                            albumHeading.setVisibility(View.VISIBLE);
                        if ( albumLine != null )
                            albumLine.setVisibility(View.VISIBLE);
                        if ( albumText != null ) {
                            albumText.setText(infoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( albumHeading != null )
                            albumHeading.setVisibility(View.GONE);
                        if ( albumLine != null )
                            albumLine.setVisibility(View.GONE);
                        if ( albumText != null )
                            albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ( infoYear != null && infoYear.length() > 0 ) {
                        if ( yearHeading != null )
                            yearHeading.setVisibility(View.VISIBLE);
                        if ( yearLine != null )
                            yearLine.setVisibility(View.VISIBLE);
                        if ( yearText != null ) {
                            yearText.setText(infoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( yearHeading != null )
                            yearHeading.setVisibility(View.GONE);
                        if ( yearLine != null )
                            yearLine.setVisibility(View.GONE);
                        if ( yearText != null )
                            yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ( infoShoutcast != null && infoShoutcast.length() > 0 ) {
                        if ( shoutcastHeading != null )
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if ( shoutcastLine != null )
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if ( shoutcastText != null ) {
                            shoutcastText.setText(infoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( shoutcastHeading != null )
                            shoutcastHeading.setVisibility(View.GONE);
                        if ( shoutcastLine != null )
                            shoutcastLine.setVisibility(View.GONE);
                        if ( shoutcastText != null )
                            shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ( infoDescription != null && infoDescription.length() > 0 ) {
                        if ( descriptionHeading != null )
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if ( descriptionLine != null )
                            descriptionLine.setVisibility(View.VISIBLE);
                        if ( descriptionText != null ) {
                            descriptionText.setText(infoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            // Posted to the scroll view so it runs after the new description has
                            // been laid out.
                            if ( sv != null )
                                sv.post(new ScrollToRunnable(this, sv));
                        }
                    } else {
                        if ( descriptionHeading != null )
                            descriptionHeading.setVisibility(View.GONE);
                        if ( descriptionLine != null )
                            descriptionLine.setVisibility(View.GONE);
                        if ( descriptionText != null )
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case 3: // Getting track info
                AudioItem audioItem = infoItem;
                if ( audioItem != null ) {
                    // The source decides the fetch: a live stream uses RemoteInfoTask on the URI,
                    // a bundled asset uses MetadataLoadTask on an opened file descriptor, and
                    // anything else uses LocalInfoTask on the URI. Each task is kept in
                    // cancellable so onDestroy can stop it.
                    if ( audioItem.getSource().isLiveStream() ) {
                        infoItem = audioItem;
                        TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        cancellable = task;
                        task.execute(audioItem.getUri());
                    } else {
                        infoItem = audioItem;
                        MetadataCallback mc = new MetadataCallback(this, audioItem);
                        if ( audioItem.isAsset() ) {
                            MetadataLoadTask mlt = new MetadataLoadTask(mc);
                            cancellable = mlt;
                            try {
                                String trackPath = audioItem.getUri();
                                String trackFolder = playlist.getFolder();
                                // The asset path is the playlist folder joined to the item URI.
                                // For example, the folder "audio" and the URI "ep1.mp3" give
                                // "audio/ep1.mp3"; an empty or null folder leaves the URI alone.
                                if ( trackFolder != null && !"".equals(trackFolder) )
                                    trackPath = trackFolder + "/" + trackPath;
                                AssetFileDescriptor file = getAssets().openFd(trackPath);
                                mlt.execute(file);
                            } catch (IOException e) {
                                e.printStackTrace();
                                cancellable = null;
                                infoItem = null;
                                if ( handler != null )
                                    handler.post(new TrackInfoErrorRunnable(this, audioItem));
                            }
                        } else {
                            LocalInfoTask localTask = new LocalInfoTask(mc);
                            cancellable = localTask;
                            localTask.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // With no item to describe, a failure runnable is posted and an analytics
                    // event records the error.
                    if ( handler != null )
                        handler.post(new TrackInfoFailureRunnable(this));
                    Analytics.trackCustomEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case 0: // About
                AboutDialogs.refreshAnalyticsNotice(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service is playing this playlist and the
        // playlist has a current index.
        com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.goto_current_track);
        if ( item != null ) {
            if ( playlist != null && audioService != null ) {
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                item.setVisible(isPlayingPlaylist && currentTrackIndex != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared restart hook runs only for expandable playlists.
        if ( playlistExpandable ) {
            ActivityHooks.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the saved list state once and then clears it, so later resumes do not jump back
        // to that position.
        if ( listState != null ) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if ( infoItem != null )
            outState.putParcelable("GettingTrackInfo", infoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ( showingTrackInfo ) {
            // The scroll offset is taken from the dialog's scroll view only while the dialog shows
            // and its view exists; otherwise the last stored value is kept.
            if ( trackInfoView != null ) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if ( sv != null ) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", refreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart();

        ActionBarHelper.refreshTitle(getSupportActionBar(), activityIndex);

        playMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // The cache binding uses the same bound-or-binding guard as startAudioService.
        if( !cacheServiceBound && !cacheServiceBinding ) {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev86290.app241495.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if ( cacheReceiver == null ) {
            // The cache filter lists every action that AudioCacheServiceReceiver checks, including
            // the two it ignores.
            IntentFilter statusChangeFilter = new IntentFilter("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADED");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.STATUS_CHANGE");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DELETED");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.LOADED");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.CANCELLED");
            statusChangeFilter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR");
            statusChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            if ( cacheReceiver != null )
                registerReceiver(cacheReceiver, statusChangeFilter);
        }

        if ( audioServiceReceiver == null ) {
            // The filter matches the five actions that AudioServiceReceiver checks.
            IntentFilter stateChangeFilter = new IntentFilter("com.mivorio.dev86290.app241495.broadcast.STATE_CHANGED");
            stateChangeFilter.addAction("com.mivorio.dev86290.app241495.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateChangeFilter.addAction("com.mivorio.dev86290.app241495.broadcast.POSITION_CHANGED");
            stateChangeFilter.addAction("com.mivorio.dev86290.app241495.broadcast.TRACK_CHANGED");
            stateChangeFilter.addAction("com.mivorio.dev86290.app241495.broadcast.ERROR");
            stateChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if ( audioServiceReceiver != null )
                registerReceiver(audioServiceReceiver, stateChangeFilter);
        }

        if ( ringtoneReceiver == null ) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev86290.app241495.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev86290.app241495.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if ( ringtoneReceiver != null )
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        if ( playlistReceiver == null ) {
            // The filter matches the manager's load, not-loaded, saved, expanded and error
            // broadcasts for this screen.
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if ( playlistReceiver != null )
                registerReceiver(playlistReceiver, playlistFilter);
        }

        Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Receives the playlist manager's replies. LOADED and EXPANDED both replace the playlist,
     * while NOT_LOADED falls back to expanding.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Podcast3744 activity;

        public PlaylistManagerReceiver(Podcast3744 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
                // Computed before the playlist field is replaced, so it compares the service with
                // the old list. A service that holds no playlist also counts as playing this one.
                boolean playingPlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the replacement so the new list keeps the old list's shuffle mode;
                // repeat always restarts at OFF.
                ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST");
                if ( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    // Syncs the service first, then rebinds the list and saves. A loaded playlist
                    // is saved back at once.
                    syncPlaylist(playlist);
                    restoreListState(getListView());
                    savePlaylist();
                    if ( playingPlaylist ) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshState();
                    }
                    // Invalidating the menu lets the "go to current track" and refresh items be
                    // recomputed for the new playlist.
                    invalidateOptionsMenu();
                }
            } else if ( "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // With nothing stored to load, the playlist is built and expanded instead.
                expandPlaylist();
            } else if ( "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
                boolean playingPlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.PLAYLIST");
                if ( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    // Unlike LOADED, an expanded playlist is not saved here, because
                    // expandPlaylist already asked the manager to save after expanding. The
                    // spinner is hidden whether or not a playlist came back.
                    syncPlaylist(playlist);
                    restoreListState(getListView());
                    if ( playingPlaylist ) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshState();
                    }
                    invalidateOptionsMenu();
                }
                hideRefreshProgress();
            } else if ( "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
                // No action needed at this time
            } else if ( "com.mivorio.dev86290.app241495.Podcast3744.PlaylistManager.broadcast.ERROR".equals(action) ) {
                String status = intent.getStringExtra("com.mivorio.dev86290.app241495.PlaylistManager.extra.STATUS");
                if ( status != null ) {
                    // The status must be the name of a LoadState constant. Only ERROR_EXPANDING
                    // changes the screen, by hiding the spinner.
                    LoadState loadState = LoadState.valueOf(status);
                    switch (loadState) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result broadcasts; neither action changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Podcast3744 activity;

        public SetRingtoneReceiver(Podcast3744 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.mivorio.dev86290.app241495.SetRingtoneService.RINGTONE_SET".equals(action) ) {
                // No action needed
            } else if ( "com.mivorio.dev86290.app241495.SetRingtoneService.ERROR".equals(action) ) {
                // No action needed
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ( playlistExpandable && !Podcast3744_PlaylistManager.isSaving(this) )
            savePlaylist();
        if ( cleanupTask != null ) {
            cleanupTask.cancel(true);
            cleanupTask = null;
        }

        if ( serviceBound ) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        EpisodeAdapter episodeAdapter = (EpisodeAdapter)getListAdapter();
        // The adapter loses its cache reference before the cache service is unbound.
        if ( episodeAdapter != null )
            episodeAdapter.setAudioCache(null);
        if ( cacheServiceBound ) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        if ( cacheReceiver != null ) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if ( audioServiceReceiver != null ) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if ( ringtoneReceiver != null ) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null ) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // Restores the refresh icon and clears any pending spinner request.
        hideRefreshProgress();
        ActivityHooks.onStop();
        Analytics.reportActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
