/*
 * Fetches one feed per queued intent on the IntentService worker thread and hands the response
 * stream, with a FeedStore for the channel, to an a_2 instance built from a list of rule objects.
 * onHandleIntent reads the extras, broadcasts FEED_STARTING and raises the static activeRequests
 * count. It then follows one of two paths: the normal path sniffs the first bytes to choose RDF,
 * RSS and Atom rules, while the Flickr path always uses RSS rules with media on. Errors are turned
 * into text and posted through the handler made in onCreate. Afterwards the count is lowered, and
 * FEED_PROCESSED is broadcast when it reaches zero.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {

    /**
     * Static, so it is shared by all instances. onHandleIntent replaces it for each request and
     * nulls it at the end, but a() is called on it only from onDestroy.
     */
    static private a_2 parser = null;
 	/**
 	 * Static request counter. It changes only inside the extras branch, so an intent without
 	 * extras sends neither broadcast and leaves the count as it is.
 	 */
 	static private int activeRequests = 0;

    private long channelId = -1;
    private String url = "";
    private Handler handler = null;

    private FeedStore feedStore = null;
    private ParserSelector parserSelector = new ParserSelector();

	public RssService() {
		super("RssService");
	}

	/**
	 * Errors go through the handler made in onCreate, so the notifier runs on that thread and not
	 * on the worker thread.
	 */
	private void postMessage(String text) {
        // Messages posted before onCreate has set the handler are dropped.
        if (handler != null)
            handler.post(new ErrorNotifier(this, text));
	}

	@Override
	public void onCreate() {
		super.onCreate();
        handler = new Handler();		
	}
	@Override
	public void onDestroy() {
		if (parser != null) {
			parser.a();
			parser = null;
		}	
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		url = "";
		if (extras != null) {
            // Bundle getters return defaults for missing keys: 0 for the channel id and false for
            // the booleans.
            channelId = extras.getLong("CHANNEL_ID");
            url =extras.getString("URL");
            boolean bMedia = extras.getBoolean("MEDIA_SUPPORT");
			boolean bFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean bYouTube = extras.getBoolean("YOU_TUBE_FEED", false);

			// A YouTube feed turns off the media flag for the rule sets, but the FeedStore below
			// still gets true through bMedia || bYouTube.
			if (bYouTube)
				bMedia = false;

			// The start broadcast goes out before any network work, so listeners hear about the
			// start even when the fetch fails.
			Intent starting = new Intent();
			starting.setAction("com.mivorio.dev86290.app241495.intent.action.FEED_STARTING");
			starting.addCategory(Intent.CATEGORY_DEFAULT);
			starting.putExtra("URL", url);
			starting.putExtra("STARTING", true);
			sendBroadcast(starting);
			activeRequests++;

            // Set up the feed object we're going to map the xml data onto
            if (!bFlickr) {
                // Set up the feed store, used to persist and store all the parsed data.
                feedStore = new FeedStore(getContentResolver(), channelId, bMedia || bYouTube);

                // The global property and the http.useragent client parameter set below carry the
                // same string.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev86290.app241495)");

                HttpClient client = new DefaultHttpClient();
                HttpParams httpParameters = client.getParams();
                try {
                    HttpGet feedGetRequest = new HttpGet(url);

                    // The value is in milliseconds and is set only as the socket read timeout. No
                    // connection timeout is set here.
                    int timeout = 10000;
                    String useragent = "Mozilla/5.0 (com.mivorio.dev86290.app241495)";

                    httpParameters.setParameter("http.socket.timeout", new Integer(timeout));
                    httpParameters.setParameter("http.useragent", useragent);
                    // Redirects are not followed, so the body of a 3xx response reaches the
                    // sniffing and parsing steps as it is.
                    HttpClientParams.setRedirecting(httpParameters, false);

                    HttpResponse feedGetResponse = client.execute(feedGetRequest);
                    InputStream content = feedGetResponse.getEntity().getContent();
                    InputStream decodedContent;

                    Header contentEncoding = feedGetResponse.getFirstHeader("Content-Encoding");
                    // The body is unwrapped only when the first Content-Encoding header equals
                    // gzip, ignoring case. Any other encoding is passed on unchanged.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        decodedContent = new GZIPInputStream(content);
                    } else {
                        decodedContent = content;
                    }

                    PushbackInputStream pis = null;
                    try {
                        // Only this path wraps the decoded body in DecodingInputStream before
                        // sniffing. The Flickr path skips that wrapper.
                        DecodingInputStream dis = new DecodingInputStream(decodedContent);
                        // The pushback buffer is the same size as buff, so a full 1024-byte read
                        // can always be pushed back.
                        pis = new PushbackInputStream(dis, 1024);
                        byte buff[] = new byte[1024];
                        int read = pis.read(buff);
                        // The whole buffer is turned into a string in the platform default
                        // charset, including the unfilled tail. Markers that fall after the first
                        // read are not seen.
                        String head = new String(buff);

                        boolean bRDF = head.contains("<rdf:RDF");
                        boolean bAtom = head.contains("<feed");
                        boolean bRSS=head.contains("<rss");

                        // If we manage to read something then unread it
                        if (read > 0) {
                            // Pushing the sniffed bytes back lets the later call read the stream
                            // from its first byte. A read of -1 pushes nothing.
                            pis.unread(buff, 0, read);
                        }

                        // Unknown format: try both RSS and Atom
                        if (!bRDF && !bAtom && !bRSS) {
                            bAtom=true;
                            bRSS=true;
                        }

                        // Rules are added in a fixed order: RDF channel, RDF item, RSS, then Atom.
                        ArrayList rules = new ArrayList();
                        if (bRDF) {
                            parserSelector.addRules(rules, new RdfChannelRules(), bMedia, bYouTube, true);
                            parserSelector.addRules(rules, new RdfItemRules(), bMedia, bYouTube, true);
                        }
                        if (bRSS) {
                            parserSelector.addRules(rules, new RssRules(bMedia), bMedia, bYouTube, true);
                        }
                        if (bAtom) {
                            parserSelector.addRules(rules, new AtomRules(), bMedia, bYouTube, true);
                        }

                        parser = new a_2((com.a.a.a.b[]) rules.toArray(new com.a.a.a.b[rules.size()]));
                        parser.a(pis, feedStore);
                    }
                    catch (com.a.a.d pe)
                    {
                        // com.a.a.d gets a fixed message. Any other exception posts its own
                        // message text, which can be null.
                        postMessage("Error parsing XML");
                    }
                    catch (Exception e)
                    {
                        postMessage(e.getMessage());
                    }
                    finally {
                        // pis stays null if building DecodingInputStream or the pushback stream
                        // threw, so decodedContent is still closed on its own. An IOException from
                        // close goes to the outer catch.
                        if (pis != null)
                        {
                            pis.close();
                        }

                        decodedContent.close();
                    }
                } catch (UnknownHostException e) {
                    postMessage("Unable to resolve host, your data connection appears to be unavailable.");
                } catch (IOException e) {
                    postMessage(e.getMessage());
                } catch (IllegalArgumentException e) {
                    postMessage(e.getMessage());
                } catch (IllegalStateException e) {
                    postMessage("Invalid URL unable to process data.");
                }

			}
			else {
                // Set up the feed store, used to persist and store all the parsed data.
                feedStore = new FeedStore(getContentResolver(), channelId, true);
                // The Flickr path sets a bare user agent property with no http.useragent
                // parameter. It does no format sniffing and always builds the FeedStore with its
                // flag set to true.
                System.setProperty("httpclient.useragent", "com.mivorio.dev86290.app241495");

                HttpClient client = new DefaultHttpClient();
                HttpParams httpParameters = client.getParams();
                try {
                    HttpGet feedGetRequest = new HttpGet(url);

                    int timeout = 10000;

                    httpParameters.setParameter("http.socket.timeout", new Integer(timeout));
                    HttpClientParams.setRedirecting(httpParameters, false);

                    HttpResponse feedGetResponse = client.execute(feedGetRequest);
                    InputStream content = feedGetResponse.getEntity().getContent();
                    InputStream decodedContent;

                    Header contentEncoding = feedGetResponse.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        decodedContent = new GZIPInputStream(content);
                    } else {
                        decodedContent = content;
                    }

                    PushbackInputStream pis = null;
                    try {
                        // The pushback wrapper is kept for the same a call signature, but nothing
                        // is read ahead or unread on this path.
                        pis = new PushbackInputStream(decodedContent, 1024);

                        ArrayList rules = new ArrayList();
                        // A single RssRules set is used, with media on, YouTube off and the last
                        // argument false, unlike the true used on the normal path.
                        parserSelector.addRules(rules, new RssRules(true), true, false, false);

                        parser = new a_2((com.a.a.a.b[]) rules.toArray(new com.a.a.a.b[rules.size()]));
                        parser.a(pis, feedStore);
                    }
                    catch (com.a.a.d pe)
                    {
                        postMessage("Error parsing XML");
                    }
                    catch (Exception e) {
                        postMessage(e.getMessage());
                    }
                    finally {
                        if (pis != null)
                        {
                            pis.close();
                        }

                        decodedContent.close();
                    }
                }
            catch (UnknownHostException e) {
               postMessage("Unable to resolve host, your data connection appears to be unavailable.");
           } catch (IOException e) {
               postMessage(e.getMessage());
           } catch (IllegalArgumentException e) {
               postMessage(e.getMessage());
           } catch (IllegalStateException e) {
               postMessage("Invalid URL unable to process data.");
           }
       }

       	    // This is reached after either path finishes, including its caught error cases. The
       	    // URL sent is the one from the current intent.
       	    activeRequests--;
       	    if (activeRequests == 0) {
       	    	Intent processed = new Intent();
       	    	processed.setAction("com.mivorio.dev86290.app241495.intent.action.FEED_PROCESSED");
       	    	processed.addCategory(Intent.CATEGORY_DEFAULT);
       	    	processed.putExtra("URL", url);
       	    	processed.putExtra("STARTING", false);
       	    	sendBroadcast(processed);
       	    }
       	    // Cleanup
       	    if (parser != null) {
       	    	// Only the reference is dropped here. a() is not called on it in this method.
       	    	parser = null;
       	    }
       	}
    }
}
