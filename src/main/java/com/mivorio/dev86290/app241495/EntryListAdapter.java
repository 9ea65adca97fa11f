package com.mivorio.dev86290.app241495;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Column indices are resolved once in the constructor. A cursor missing any of them makes
 * getColumnIndexOrThrow throw IllegalArgumentException.
 */
public class EntryListAdapter extends CursorAdapter {
	protected Context context;
	protected final LayoutInflater inflater;
	protected boolean useMediaLink = false;
	protected boolean hasThumbnailView = false;
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubDateColumn;
	protected int idColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;
	protected int layoutResId;
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;
	protected int thumbGravity = Gravity.CENTER;
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	protected int thumbnailViewId;
	protected ListView listView;
	protected boolean hasHeaderView;

	/**
	 * One transparent drawable is shared by every inline image in titles, so nothing is fetched.
	 */
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
	/**
	 * Shared by all adapters. Keys are entry URI strings and values are SoftReferences to Bitmaps;
	 * 15 is only the initial capacity.
	 */
	protected static final ConcurrentHashMap imageCache = new ConcurrentHashMap(15);
	static Html.ImageGetter imageGetter = new PlaceholderImageGetter();

	public EntryListAdapter(Context context, Cursor c,
			ListView listView, int layoutResId) {

		// With autoRequery on, changes to the cursor's data reach onContentChanged below.
		super(context, c, true);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.idColumn = c.getColumnIndexOrThrow(EntryColumns._ID);
		this.titleColumn = c.getColumnIndexOrThrow("title");
		this.summaryColumn = c.getColumnIndexOrThrow("summary");
		this.linkColumn = c.getColumnIndexOrThrow("link");
		this.contentColumn = c.getColumnIndexOrThrow("content");
		this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
		this.thumbColumn = c.getColumnIndexOrThrow("thumb");
		this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

		this.titleViewId = R.id.entry_title;
		this.descriptionViewId = R.id.entry_description;
		this.dateViewId = R.id.entry_date;
		this.listView=listView;
		this.hasHeaderView = false; 
	}

	/**
	 * Same as the other constructor, but with a thumbnail view in each item.
	 */
	public EntryListAdapter(Context context, Cursor c,
			ListView listView,
			int layoutResId, byte variant) {

		super(context, c, true);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.idColumn = c.getColumnIndexOrThrow(EntryColumns._ID);
		this.titleColumn = c.getColumnIndexOrThrow("title");
		this.summaryColumn = c.getColumnIndexOrThrow("summary");
		this.linkColumn = c.getColumnIndexOrThrow("link");
		this.contentColumn = c.getColumnIndexOrThrow("content");
		this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
		this.thumbColumn = c.getColumnIndexOrThrow("thumb");
		this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

		this.titleViewId = R.id.entry_title;
		this.descriptionViewId = R.id.entry_description;
		this.dateViewId = R.id.entry_date;
		// Only this constructor enables thumbnails; the byte argument just selects this overload.
		this.thumbnailViewId = R.id.thumbnail;
		this.hasThumbnailView = true;
		this.listView=listView;
		this.hasHeaderView = false; 
	}

	/* 
	 * Force the thumbnail size used by newly created views
	 */
	public final void setThumbnailSize(int width, int height) {
		// Only views created by newView after this call get the size, and a 0 in either dimension
		// keeps the layout's own size.
		this.thumbWidth = width;
		this.thumbHeight = height;
	}

	/**
	 * Load the thumbnail.
	 * A cached bitmap is used when present; otherwise the loading task is set
	 * as the imageview tag, so that a stale result can be recognized and discarded.
	 */

	protected void loadThumbnail(ImageView imageView, Cursor cursor) {
		if (imageView != null && cursor != null) {

			// Reset the view tag, which identifies an async task that loads the thumbnail
			imageView.setTag(null);
			try {
				final int entryId = cursor.getInt(idColumn);
				// The cache key and the loader's URI are the entry's content URI, not the thumb
				// link, so the image is read through the content resolver.
				final Uri imageUri = ContentUris.withAppendedId(EntryColumns.ENTRIES_URI, entryId);
				// We use the uri.toString() as the key for the image cache 
				if (imageUri != null) {
					final String cacheKey = imageUri.toString();
					Bitmap bitmap = null;
					// Retrieve the bitmap from the cache, if present
					SoftReference cachedReference = (SoftReference) imageCache.get(cacheKey);
					if (cachedReference != null) {
						bitmap = (Bitmap)cachedReference.get();
						if (bitmap == null) {
							// A reference the GC has cleared is dropped, so the thumbnail is
							// reloaded below.
							imageCache.remove(cacheKey);
						}
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(null);
					} else {       
						String thumbHref = null;
						// check if the media link should be used
						if (useMediaLink) {
							// use the media link, but if built as null
							// use the default thumb link
							thumbHref = cursor.getString(mediaLinkColumn);

							// A null or empty media link falls back to the thumb column.
							if (thumbHref == null || thumbHref.equals("")) {
								thumbHref = cursor.getString(thumbColumn);
							}									
						} else {
							thumbHref = cursor.getString(thumbColumn);
						}
						if (thumbHref == null || thumbHref.equals("")) {
							// With no thumbnail link, the default icon is shown and no task is
							// started.
							imageView.setImageResource(R.drawable.rss_feed_default);
						} else {
							// wipe the image view
							imageView.setImageBitmap(null);
							// We need to load the thumbnail in background
							final ThumbnailLoader thumbTask = new ThumbnailLoader(this, imageView);
							// We attach a tag so that the async task result is
							// discarded if the user requests another bitmap before the load has finished
							imageView.setTag(thumbTask);
							thumbTask.execute(imageUri);
						}
					}
				}
			} catch (Exception e) {
				// Thumbnail failures are ignored so that the list keeps working.
			}
		}
	}


	/**
	 * Time to bind the view to the underlying database cursor.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			EntryViewHolder holder = (EntryViewHolder) view.getTag();
			if (holder != null) {
				// entryId is stored so that onContentChanged can find the top row again after a
				// requery.
				holder.entryId = cursor.getInt(idColumn);

				if (hasThumbnailView && holder.thumbnailView != null) {
					loadThumbnail(holder.thumbnailView, cursor);
				}

				if (holder.titleView != null) {
					final String title = cursor.getString(titleColumn);
					if (title != null) {
						// Titles may contain HTML entities, so they are rendered with Html.fromHtml
						// and a placeholder image getter.
						holder.titleView.setText(Html.fromHtml(title,imageGetter,null));
					} else {
						// Invalid data is handled by an empty string, to make sure there is not some old garbage in the recycled view 
						holder.titleView.setText("");
					}
				}
				if (holder.descriptionView != null) {
					final String summary = cursor.getString(summaryColumn);
					if (summary != null) {
						// A summary that is empty or identical to the title is hidden. Otherwise
						// leading whitespace is stripped before display.
						if (summary.equals(cursor.getString(titleColumn)) ||  summary.equals("")) {
							holder.descriptionView.setVisibility(View.GONE);
						} else {
							holder.descriptionView.setText(summary.replaceAll("^\\s+", ""));				
							if (holder.descriptionView.getVisibility() != View.VISIBLE) {
								holder.descriptionView.setVisibility(View.VISIBLE);
							}
						} 
					} else {
						holder.descriptionView.setVisibility(View.GONE);
					}
				}
				if (holder.dateView != null) {
					final String pubDateStr = cursor.getString(pubDateColumn);
					if (pubDateStr != null && !pubDateStr.equals("")) {
						final Date published = DateParser.parse(pubDateStr);
						final Date now = new Date();
						if (published != null) {
							String dateString = "";
							if (this.context!=null) {
								// Relative text is used under a minute (seconds), an hour
								// (minutes) or a day (hours), and under three days it is days plus
								// the time. For example, 7,380,000 ms gives 2 hours. Older or
								// future dates, or a null context, show the medium date plus the
								// short time.
								final long diff = now.getTime() - published.getTime();
								if (diff >= 0) {
									if (diff < DateUtils.MINUTE_IN_MILLIS) {
										long seconds = diff / DateUtils.SECOND_IN_MILLIS;
										// diff is below 60000 here, so seconds is at most 59 and
										// the int cast is exact.
										dateString = this.context.getResources().getQuantityString(R.plurals.seconds_ago, (int)seconds,seconds);
									} else if (diff < DateUtils.HOUR_IN_MILLIS ) {
										long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
										if (minutes >= 0)  {
											dateString = this.context.getResources().getQuantityString(R.plurals.minutes_ago, (int)minutes,minutes);
										} else {
											dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
										}
									} else if (diff < DateUtils.DAY_IN_MILLIS )  {
										long hours = diff / DateUtils.HOUR_IN_MILLIS;
										if (hours >= 0) {
											dateString = this.context.getResources().getQuantityString(R.plurals.hours_ago, (int)hours,hours);
										} else {
											dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
										}
									} else if (diff < 259200000) {
										long days = diff / DateUtils.DAY_IN_MILLIS;
										if (days >= 0) {
											dateString = this.context.getResources().getQuantityString(R.plurals.days_ago, (int)days,days);
											dateString += " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
										} else {
											dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
										}
									} else {
										dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
									}
								} else {
									dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
								}
							} else {
								dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(published) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(published);
							}
							// Every path sets the text, so a recycled view never keeps an old
							// date.
							holder.dateView.setText(dateString);
						} else {
							holder.dateView.setText("");
						}
					} else {
						holder.dateView.setText("");
					}
				}
			}
		}
	}

	/**
	 * newView is called whenever a new view must be created, 
	 * in other words, when the list has no views to recycle.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each inflated view gets its holder here, and bindView relies on the tag being an
		// EntryViewHolder.
		final View view = inflater.inflate(layoutResId, parent, false);
		if (view != null) {
			EntryViewHolder holder = new EntryViewHolder();
			holder.titleView = (TextView) view.findViewById(titleViewId);
			holder.descriptionView = (TextView) view.findViewById(descriptionViewId);
			holder.dateView = (TextView) view.findViewById(dateViewId);
			if (hasThumbnailView) {
				holder.thumbnailView = (android.widget.ImageView) view.findViewById(thumbnailViewId);
			} else {
				holder.thumbnailView = null;
			}
			// FrameLayout.LayoutParams assumes the thumbnail and its selector overlay sit in a
			// FrameLayout, and both get the same forced size.
			if (thumbWidth != 0 && thumbHeight != 0 && holder.thumbnailView != null) {
				holder.thumbnailView.setLayoutParams(
						new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER)); 
				final ImageView selector = (ImageView) view.findViewById(R.id.thumbnail_selector);
				if (selector != null) {
					selector.setLayoutParams(
							new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
				}
			}
			view.setTag(holder);
		}
		return view;
	}
	
	/**
	 * When a notify of data changed is issued, that is also an opportunity to adjust the listview
	 * so that the item at top position is still there (new items have been added before it, and the cursor
	 * position shifted accordingly).
	 */
	@Override
	protected void onContentChanged() {
		// Before the requery, remember which entry is at the top. Afterwards, scroll so that it
		// stays at the same pixel offset even if rows were inserted above it.
		int firstVisiblePosition=0;
		int topEntryId=-1;
		// retrieve the initial first visible view's entry id, and its position
		if (listView!=null) {
			firstVisiblePosition = listView.getFirstVisiblePosition();
			if (hasHeaderView) {
				// adjust for the header view
				firstVisiblePosition--;
			}
			if (firstVisiblePosition>=0) {
				final View firstVisibleView=listView.getChildAt(0);
				if (firstVisibleView!=null) {
					final EntryViewHolder holder = (EntryViewHolder)firstVisibleView.getTag(); 
					if (holder!=null) {
						topEntryId=holder.entryId;
					}
				}
			}
		}
		
		// the actual content change takes place in the next line:
		super.onContentChanged();
		
		if (topEntryId!=-1 && listView!=null) {
			final Cursor cursor = getCursor();
			if (cursor!=null && !cursor.isClosed()) {
				// Linear scan: k ends as the remembered entry's row index in the new cursor.
				if (cursor.moveToFirst()) {
					int k=0;
					do {
						if (cursor.getInt(idColumn)==topEntryId) {
							if (k!=firstVisiblePosition) {
								// keep the old top entry at the current top offset
								final int newTop=k-firstVisiblePosition+listView.getFirstVisiblePosition();
								int newTopY=0;
								final View firstVisibleView=listView.getChildAt(0);
								if (firstVisibleView!=null) {
									newTopY=firstVisibleView.getTop();
								}
								// Reusing the old child's top keeps a partly scrolled row at the
								// same pixel offset.
								listView.setSelectionFromTop(newTop, newTopY);
							}
							break;
						}
						k++;
					} while (cursor.moveToNext());
				}
			}
		}
	}
	
	
}
