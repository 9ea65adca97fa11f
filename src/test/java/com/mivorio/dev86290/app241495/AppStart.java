/*
 * Launches two screens under Robolectric, prints what they show and saves each as a PNG. The
 * podcast screen uses the real audio and cache services bound through Host, with every media
 * player reporting a 30-minute length. The photo screen reads an RSS feed from a local HTTP server
 * that serves eight generated solid-colour PNGs. Both steps share the Host and the inline
 * AsyncTask executor, so start sets these up before either step runs.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

/**
 * "bash build.sh start": opens each launcher screen with the app's real services, acting as the system
 * only where Robolectric does not; prints what each shows and draws it to target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp-hdpi")
public class AppStart {
    final Host host = new Host();

    @Test
    public void start() throws Exception {
        // Every media source reports 1800000 ms, which formatMillis shows as 30:00.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
        // AsyncTask work runs on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        podcast();
        photos();
    }

    void podcast() throws Exception {
        // The service actions are bound before the activity is built, so the activity's start-up
        // calls find them.
        host.bind(Host.P + "AudioCache.action.START", AudioCacheService.class);
        host.bind(Host.P + "audio.action.START", AudioService.class);
        Podcast3744 a = Robolectric.buildActivity(Podcast3744.class).setup().visible().get();
        host.pump();
        System.out.println("Podcast3744: title \"" + a.getSupportActionBar().getTitle() + "\"");
        ListAdapter l = a.getListAdapter();
        for (int i = 0; i < l.getCount(); i++) {
            View v = l.getView(i, null, a.getListView());
            System.out.println("  row " + i + ": " + text(v, android.R.id.text1) + " | " + text(v, android.R.id.text2));
        }
        View w = a.getWindow().getDecorView();
        System.out.println("  status: \"" + text(w, R.id.track_title) + "\", seek bar " + text(w, R.id.time_current) + " of "
                + TimeFormatter.formatMillis(a.seekBar.getMax()));
        shot(a, "Podcast3744", l.getCount());
    }

    void photos() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        // Port 0 lets the system choose a free port, which base then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort(), items = "";
        int[] colours = { 0xFF3F7FBF, 0xFFBF5F3F, 0xFF4F9F4F, 0xFF9F4FAF, 0xFFCF9F2F, 0xFF2F8F8F, 0xFF5F6FCF, 0xFFAF3F6F };
        for (int k = 0; k < colours.length; k++) {
            Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[k]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            files.put("/" + k + ".png", out.toByteArray());
            // Each item names its own PNG as both media content and thumbnail, so RssRules records
            // both; the dates step one day per photo from the 10th.
            items += "<item><title>Photo " + (k + 1) + "</title><link>" + base + "/" + k + "</link><pubDate>Mon, " + (10 + k)
                    + " Mar 2024 10:00:00 +0000</pubDate><media:content url=\"" + base + "/" + k + ".png\"/><media:thumbnail url=\""
                    + base + "/" + k + ".png\"/></item>";
        }
        files.put("/rss", ("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>Local photos</title>" + items + "</channel></rss>").getBytes("UTF-8"));
        server.createContext("/", x -> {
            // Unknown paths get an empty body and a 404 with length -1, which means no body is
            // sent.
            byte[] b = files.getOrDefault(x.getRequestURI().getPath(), new byte[0]);
            x.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        });
        server.start();
        host.feed = base + "/rss";
        Flickr3090 a = Robolectric.buildActivity(Flickr3090.class).setup().visible().get();
        host.pump();
        BitmapLruCache cache = BitmapLruCache.getInstance();
        // Waits until the bitmap cache has taken one put per colour, eight in all, before reading
        // the grid.
        Host.waitFor(() -> cache.putCount() >= colours.length);
        Host.idleFor(1000); // Volley's batched delivery
        server.stop(0);
        System.out.println("Flickr3090: title \"" + a.getSupportActionBar().getTitle() + "\", feed " + host.feed);
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable();
            // A cell counts as loaded only when its drawable's bitmap is one of the cached
            // bitmaps, not merely any bitmap drawable.
            boolean loaded = d instanceof BitmapDrawable && cache.snapshot().containsValue(((BitmapDrawable) d).getBitmap());
            Cursor c = (Cursor) grid.getAdapter().getItem(i);
            System.out.println("  cell " + i + ": " + c.getString(c.getColumnIndexOrThrow("title")) + (loaded ? " (photo shown)" : " (placeholder)"));
        }
        shot(a, "Flickr3090", grid.getChildCount());
    }

    static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /** Draws the window into the build folder's name.png; a screen with nothing in it fails the start. */
    void shot(Activity a, String name, int count) throws Exception {
        if (count == 0)
            throw new AssertionError(name + " shows nothing");
        View v = a.getWindow().getDecorView();
        // The decor view must be laid out, which visible() in each step arranges; a zero width or
        // height would make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        Properties p = new Properties();
        p.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        // The PNG goes next to the resource APK named in Robolectric's test config, which is the
        // build folder the method comment refers to.
        File f = new File(new File(p.getProperty("android_resource_apk")).getParentFile(), name + ".png");
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("  screenshot: " + f);
    }
}
