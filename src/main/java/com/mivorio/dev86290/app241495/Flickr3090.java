/*
 * Shows the feed whose URL comes from a string resource as a four-column photo grid, filling in
 * the hook methods of RSSActivityBase. createAdapter builds a PhotoFeedAdapter that loads images
 * through a Volley ImageLoader kept for the activity's lifetime, and setAdapter attaches it to the
 * grid only once layedOut is true. onCreate inflates the grid and wires its listeners before
 * calling super.onCreate, so gridView is already set if setAdapter runs during that call. Taps
 * open an entry, long presses show its menu, and addExtras adds the photo option flags to an
 * intent.
 */
package com.mivorio.dev86290.app241495;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3090
    extends RSSActivityBase
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Applied to the grid in onCreate.
     */
    private final int columnCount = 4;
    /**
     * This flag and the next two are always true and reach other screens only as the PHOTO_*
     * extras in addExtras.
     */
    private final boolean showWallpaper = true;
    private final boolean showDownload = true;
    private final boolean showText = true;
    private GridView gridView = null;
    /**
     * Reset in onCreate; setAdapter attaches the adapter only while it is true, and no method here
     * sets it true.
     */
    boolean layedOut = false;
    private boolean initialized = true;
    private boolean loading = false;
    /**
     * Kept so the adapter can still be attached after setAdapter has run.
     */
    RSSAdapter adapter = null;
    /**
     * Never changed here, so getEntryLayout returns photo_feed_entry.
     */
    private boolean useTextLayout = false;
    private int pageIndex = 0;
    private int lastPage = 0;
    int pageCount = 0;
    int totalPages = 0;
    private ImageLoader imageLoader = null;
    private RequestQueue requestQueue = null;

    @Override
    protected final ContentType getContentType() {
        return ContentType.SHOW_RSS_CONTENT;
    }

    @Override
    protected final RSSAdapter createAdapter(Cursor cursor) {
        // The queue and loader are made on the first call only and reused for later adapters;
        // onDestroy stops that queue.
        if (imageLoader == null) {
            requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getCache());
        }
        PhotoFeedAdapter pa = new PhotoFeedAdapter(this, cursor, getEntryLayout());
        // Set through a static method, so the loader is shared at class level rather than held by
        // this adapter.
        PhotoFeedAdapter.setImageLoader(imageLoader);
        return pa;
    }

    @Override
    protected final void addExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra("PHOTO_WALLPAPER", showWallpaper);
            intent.putExtra("PHOTO_DOWNLOAD", showDownload);
            intent.putExtra("PHOTO_TEXT", showText);
        }
    }

    @Override
    protected final void setAdapter(RSSAdapter adapter) {
        this.adapter = adapter;
        // The grid only gets its adapter once it has been laid out
        if (gridView != null && layedOut)
            gridView.setAdapter(this.adapter);
    }

    @Override
    protected final boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected final boolean isLoading() {
        // Never set true in this class.
        return loading;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr3090_rss_feed_url);
    }

    @Override
    protected final int getEntryLayout() {
        return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
    }

    /**
     * No list view: entries are shown in the grid.
     */
    @Override
    protected final ListView getListView() { return null; }

    @Override
    protected final String getFeedTitle() { return "RSS Photo Feed"; }

    @Override
    protected final void onBeforeLoad() { }

    @Override
    protected final void onAfterLoad() { }

    @Override
    protected final Class getDetailActivityClass() { return RSSPhotoContentActivity.class; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view must be set before findViewById can find the grid.
        setContentView(R.layout.photo_feed_grid);

        layedOut = false;
        gridView = (GridView) findViewById(R.id.gridview);

        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(columnCount);
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        }
        // The base class is initialised only after the grid and its listeners are in place.
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        openEntry(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        showEntryMenu(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
