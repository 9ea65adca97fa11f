/*
 * Exercises the photo feed activity and RssService against a local HTTP server whose answer
 * depends on the path: RSS, Atom and RDF feeds, a malformed feed, and a bundled PNG for any ".png"
 * path. openFeed points the host at the RSS feed, opens the activity and runs the service intent
 * it starts; entries are then read back per channel from the content provider. Other tests insert
 * channel rows directly and run RssService with a channel id and url, then check stored titles,
 * dates and channel titles. The RSS feed gains a fourth item from its second fetch on, so a
 * refresh can be checked for new and not duplicated entries.
 */
package com.mivorio.dev86290.app241495;

import static com.mivorio.dev86290.app241495.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo feed and RssService against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {
    static final String MEDIA = "xmlns:media=\"http://search.yahoo.com/mrss/\"";
    final Host host = new Host();
    final Application app = host.app;
    HttpServer server;
    String base;
    /**
     * Counts RSS fetches within one test instance; the first fetch sees three items and every
     * later one four.
     */
    int rssFetches = 0;

    String item(int day) {
        // Day 2 has no link, which the long-press test uses; days are single digits, so "0" + day
        // makes a two-digit day such as "03".
        return "<item><title>P" + day + "</title>" + (day == 2 ? "" : "<link>" + base + "/page" + day + "</link>") // links are optional
                + "<pubDate>Mon, 0" + day + " Jan 2024 10:00:00 +0000</pubDate>"
                + "<media:content url=\"" + base + "/big" + day + ".png\"/><media:thumbnail url=\"" + base + "/t" + day + ".png\"/></item>";
    }

    String body(String path) {
        switch (path) {
        case "/rss": // white space ahead of the declaration; a new photo from the second fetch on
            return "\n <?xml version=\"1.0\"?><rss version=\"2.0\" " + MEDIA + "><channel><title>Photos</title>"
                    + item(1) + item(3) + item(2) + (++rssFetches > 1 ? item(4) : "") + "</channel></rss>";
        case "/atom":
            // A1 dates by updated and A2 by published with milliseconds and a +01:00 offset; A2's
            // link has no rel and must still be taken.
            return "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>AtomFeed</title>"
                    + "<entry><title>A1</title><link rel=\"alternate\" href=\"" + base + "/a1\"/><updated>2024-01-01T10:00:00Z</updated></entry>"
                    + "<entry><title>A2</title><link href=\"" + base + "/a2\"/><published>2024-02-01T10:00:00.250+01:00</published></entry></feed>";
        case "/rdf":
            return "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>RdfFeed</title></channel>"
                    + "<item><title>R1</title><link>" + base + "/r1</link><dc:date>2024-01-01T10:00:00Z</dc:date></item></rdf:RDF>";
        case "/bad":
            // The title element is never closed, so the document is not well-formed XML.
            return "<rss><channel><item><title>x</channel></rss>";
        }
        // Any other path gets an empty body.
        return "";
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The PNG path is relative, so it resolves against the working directory, which must
            // be the module root.
            byte[] b = path.endsWith(".png") ? Files.readAllBytes(Paths.get("src/main/res/drawable/rss_feed_default.png"))
                    : body(path).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean chunked output
            // of any length.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() { server.stop(0); }

    /** Runs the next intent the app started on the real RssService, which reads the local feed. */
    Intent runNextService() throws Exception {
        // Fails unless the next intent the app started is for RssService, then runs that intent.
        Intent i = host.next();
        assertEquals(RssService.class.getName(), i.getComponent().getClassName());
        host.run(i);
        return i;
    }

    Flickr3090 openFeed() throws Exception {
        // Set before the activity is built so the RSS path is in place when the activity starts.
        host.feed = base + "/rss";
        Flickr3090 a = Robolectric.buildActivity(Flickr3090.class).setup().visible().get();
        // The activity's request must ask for media support so the media:content and
        // media:thumbnail elements are read.
        assertTrue(runNextService().getBooleanExtra("MEDIA_SUPPORT", false));
        return a;
    }

    String[] titles(long channel) {
        Cursor c = app.getContentResolver().query(EntryColumns.ENTRIES_URI, null, "channel_id=?", new String[] { "" + channel }, null);
        String[] t = new String[c.getCount()];
        // k indexes the array as the cursor advances; the order is whatever the provider returns,
        // which the tests expect to be newest first.
        for (int k = 0; c.moveToNext(); k++) t[k] = c.getString(c.getColumnIndex("title"));
        c.close();
        return t;
    }

    @Test
    public void openShowsOneCellPerPhotoAndRefreshAddsNoDuplicates() throws Exception {
        Flickr3090 a = openFeed();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Sorted by date, newest first: P3, P2, P1.
        assertArrayEquals(new String[] { "P3", "P2", "P1" }, titles(a.channelId));
        // the thumbnails come through Volley into BitmapLruCache
        waitFor(() -> BitmapLruCache.getInstance().size() > 0);

        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        // Refresh starts another service run; the second fetch adds P4 and the three earlier
        // photos are not stored again.
        a.onOptionsItemSelected(menu.findItem(R.id.refresh));
        runNextService();
        assertEquals(4, grid.getAdapter().getCount());
        assertArrayEquals(new String[] { "P4", "P3", "P2", "P1" }, titles(a.channelId));
    }

    RSSContentFragment page(RSSPhotoContentActivity d, int position) {
        // instantiateItem returns the fragment for the page, which the test reads directly.
        return (RSSContentFragment) d.pager.getAdapter().instantiateItem(d.pager, position);
    }

    /** Two fingers down the first span apart on the view's diagonal, then moved apart through the others. */
    static void pinch(View v, int... spans) {
        // Two pointers with ids 0 and 1.
        MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        p[1].id = 1;
        // k = -1 sends the first finger down, k = 0 the second finger down, and each later k a
        // move to spans[k].
        for (int k = -1; k < spans.length; k++) {
            MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            // Both down events use spans[0], because max(k, 0) is 0 for k of -1 and 0.
            float h = spans[Math.max(k, 0)] / 2f;
            // The offsets of 0.6h and 0.8h each way give a 3-4-5 triangle, so the fingers are
            // exactly 2h apart: a span of 150 gives h 75, dx 90, dy 120 and a distance of 150.
            c[0].x = v.getWidth() / 2 - 0.6f * h;
            c[1].x = v.getWidth() / 2 + 0.6f * h;
            c[0].y = v.getHeight() / 2 - 0.8f * h;
            c[1].y = v.getHeight() / 2 + 0.8f * h;
            // For k = 0 the pointer index 1 is shifted into the action, so the second finger goes
            // down while the first stays.
            int action = k < 0 ? MotionEvent.ACTION_DOWN : k == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart; the first carries one pointer and every later one both.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * (k + 1), action, k < 0 ? 1 : 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void tapOpensPhotoDetailWithItsOptions() throws Exception {
        Flickr3090 a = openFeed();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // Position 1 is P2, the second photo in newest-first order.
        grid.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), detail.getComponent().getClassName());
        RSSPhotoContentActivity d = Robolectric.buildActivity(RSSPhotoContentActivity.class, detail).setup().get();
        assertEquals(app.getString(R.string.Flickr3090_title), d.getSupportActionBar().getTitle());
        // The pager opens at the tapped position, so page 1 shows P2.
        assertEquals(1, d.pager.getCurrentItem());
        View v = page(d, 1).getView();
        assertEquals("P2", ((TextView) v.findViewById(R.id.content_title)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.content_date)).getText().toString().contains("2024"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.content_text).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.content_photo).getVisibility());
        // A photo entry shows text and photo and hides the web view.
        assertEquals(View.GONE, v.findViewById(R.id.content_web).getVisibility());
        TouchImageView photo = (TouchImageView) v.findViewById(R.id.content_photo);
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(photo.maxScale > 1); // the photo zooms in
        photo.setImageResource(R.drawable.rss_feed_default); // as when the photo fails to load
        idle();
        pinch(photo, 150, 260, 390, 520);
        assertEquals(2, photo.saveScale, 0.01); // twice the span, twice the size

        MenuBuilder menu = new MenuBuilder(d);
        d.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.photo_wallpaper));
        // The download uses the photo's media:content url (big2.png), not the thumbnail.
        d.onOptionsItemSelected(menu.findItem(R.id.photo_download));
        DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(base + "/big2.png", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void longPressShowsEntryMenuWhoseFirstItemOpensTheEntry() throws Exception {
        Flickr3090 a = openFeed();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0));
        // Item 1 is open in browser; P2 has no link, so nothing starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // open in browser: P2 has no link
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("P1", dialog.getTitle().toString());
        // Item 0 opens the entry, passing the grid position 2 as POSITION.
        dialog.clickOnItem(0);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("POSITION", -1));
    }

    void runFeed(long channel, String path) throws Exception {
        // Runs the service directly with a channel id and url, as a channel refresh would.
        Intent i = new Intent(app, RssService.class).putExtra("CHANNEL_ID", channel).putExtra("URL", base + path);
        host.run(i);
    }

    long channel(String link) {
        ContentValues v = new ContentValues();
        v.put("link", link);
        // insert returns the new row's uri, whose last segment is the channel id used by the entry
        // queries.
        return ContentUris.parseId(app.getContentResolver().insert(ChannelColumns.CONTENT_URI, v));
    }

    String channelTitle(long id) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ChannelColumns.CONTENT_URI, id), null, null, null, null);
        c.moveToFirst();
        String t = c.getString(c.getColumnIndex("title"));
        c.close();
        return t;
    }

    @Test
    public void atomAndRdfFeedsLandAsEntriesOfTheirChannel() throws Exception {
        long atom = channel("a"), rdf = channel("r");
        runFeed(atom, "/atom");
        runFeed(rdf, "/rdf");
        assertArrayEquals(new String[] { "A2", "A1" }, titles(atom));
        assertArrayEquals(new String[] { "R1" }, titles(rdf));
        assertEquals("AtomFeed", channelTitle(atom));
        assertEquals("RdfFeed", channelTitle(rdf));
        Cursor c = app.getContentResolver().query(EntryColumns.ENTRIES_URI, null, "title=?", new String[] { "A2" }, null);
        c.moveToFirst();
        // A2's 10:00:00.250+01:00 is stored in UTC as 09:00:00Z, with the offset applied and the
        // milliseconds dropped.
        assertEquals("2024-02-01T09:00:00Z", c.getString(c.getColumnIndex("pubdate")));
        assertEquals(base + "/a2", c.getString(c.getColumnIndex("link")));
        c.close();
    }

    @Test
    public void malformedFeedReportsParseError() throws Exception {
        host.service(RssService.class);
        System.gc(); // the service's handler outlives a collection
        runFeed(channel("b"), "/bad");
        // The malformed feed must end with this toast rather than stored entries.
        assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelOver200EntriesKeepsItsNewest100AndDropsTheirFiles() throws Exception {
        long id = channel("t");
        File old = File.createTempFile("entry", ".png");
        for (int k = 0; k < 250; k++) {
            ContentValues v = new ContentValues();
            v.put("channel_id", id);
            v.put("title", "E" + k);
            // Dates rise with k as minutes k/60 and seconds k%60, so E249 at 00:04:09 is the
            // newest and E0 the oldest.
            v.put("pubdate", String.format("2024-01-01T00:%02d:%02dZ", k / 60, k % 60));
            // Only E0, the oldest, points at a file, so that file must go with its row.
            if (k == 0) v.put("_data", old.getPath());
            app.getContentResolver().insert(EntryColumns.ENTRIES_URI, v);
        }
        // The helper is opened and closed before reading; 100 of the 250 entries must then remain,
        // newest first from E249 down to E150, and E0's file must be gone.
        new RssFeedDbHelper(app).close();
        String[] t = titles(id);
        assertEquals(100, t.length);
        assertEquals("E249", t[0]);
        assertEquals("E150", t[99]);
        assertFalse(old.exists());
    }
}
