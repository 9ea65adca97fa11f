/*
 * Each row uses the platform two-line layout, with the title in text1 and a status in text2.
 * setPlaylist and setAudioCache swap a source and call notifyDataSetChanged, so the list redraws
 * with the new data. The status comes first from the cache. Only when the cache has nothing does
 * it fall back to the playback state of the current row.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The podcast list's rows: each episode's title, and its cache or playback status.
 */
final class EpisodeAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private AudioCacheStore cache;

    EpisodeAdapter(Context context, Playlist playlist, AudioCacheStore cache) {
        this.context = context;
        this.playlist = playlist;
        this.cache = cache;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    final void setAudioCache(AudioCacheStore cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list has no rows.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when the playlist shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        View row = convertView;
        if ( row == null )
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        AudioItem item = (AudioItem)getItem(position);
        String status = "";
        if ( item != null && cache != null ) {
            CacheStatus cacheStatus = cache.getStatus(item.getUri());
            if ( cacheStatus != CacheStatus.NONE )
                status = cacheStatus.getLabel(context);
        }
        // Example: the cache gives NONE, the row is the current index, and the state is Paused.
        // The row then shows "Paused", the enum name as written rather than a localized label. A
        // stopped current track shows nothing.
        if ( status.length() == 0 && playlist.isCurrentIndex(position) && playlist.getPlaybackState() != PlaybackState.Stopped )
            status = playlist.getPlaybackState().name();
        ((TextView)row.findViewById(android.R.id.text1)).setText(item != null ? item.getTitle() : "");
        ((TextView)row.findViewById(android.R.id.text2)).setText(status);
        return row;
    }
}
