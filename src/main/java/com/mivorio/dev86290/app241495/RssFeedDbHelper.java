/*
 * Opens the SQLite database rssfeed.db at schema version 2, which has a channel table and an entry
 * table, and trims old entries on each construction. The constructor reaches getWritableDatabase
 * through trimOldEntries, so onCreate or onUpgrade runs before any trimming. An upgrade from
 * version 1 adds the media_link column. Any other upgrade drops both tables, clears the external
 * cache folder and recreates the schema.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class RssFeedDbHelper extends SQLiteOpenHelper {
	RssFeedDbHelper(Context context) {
		super(context, "rssfeed.db", null, 2);
		trimOldEntries();
	}
	
	private static void deleteCacheFiles(){
		final File cache=new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev86290.app241495/cache");
		if(cache.isDirectory()){
			final String[] children = cache.list();
			for(int i=0;i<children.length;i++){
				// Deletes each direct child of the cache folder; the result of delete is not
				// checked.
				new File(cache,children[i]).delete();
			}
		}
	}
	
	/**
	 * For every channel with more than 200 entries, keeps only the 100 newest
	 * and deletes the files of the removed ones.
	 */
	private void trimOldEntries() {
		SQLiteDatabase db = getWritableDatabase();
		// Column 0 of rssfeed_channel is _id, as created in onCreate.
		Cursor channelsCursor = db.rawQuery("SELECT * FROM rssfeed_channel", null);
		Cursor c = null;
		if (channelsCursor!=null) {
			if (channelsCursor.moveToFirst()) {
				int maxEntries = 200;
				// With maxEntries 200 the limit is 100. For example, a channel with 250 entries
				// keeps its 100 newest and loses 150, while a channel with exactly 200 is left
				// untouched.
				int limit = maxEntries / 2; 
				do {
					long channelId = channelsCursor.getLong(0);
					SQLiteStatement countStatement = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId);
					long count = countStatement.simpleQueryForLong();
					countStatement.close();
					if (count > maxEntries) {
						// The entry cursor is reused across channels, so the previous channel's
						// cursor is closed before the variable is reassigned; the last one is
						// closed after the loop.
						if (c != null) {
							c.close();
						}
						// LIMIT -1 OFFSET 100 selects every row after the 100 newest. pubdate is a
						// TEXT column, so "newest" follows string ordering.
						c = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="
								+ channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET " + limit + ")", null);
						if (c.moveToFirst()) {
							do {
								// Files named in _data are deleted before the rows are, while
								// their paths can still be read.
								int index = c.getColumnIndex("_data");
								if (index != -1 && !c.isNull(index)) {
									final String filepath = c.getString(index);
									final File toDelete=new File(filepath);
									if(toDelete.exists()){
										toDelete.delete();
									}
								}											
							} while (c.moveToNext());
						}							
						// Repeats the cursor's subquery, so the deleted rows are the ones whose
						// files were just removed.
						db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="
								+ channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET " + limit + ")");
					}
				} while (channelsCursor.moveToNext());
			}
		}
		if (channelsCursor!=null) {
			channelsCursor.close();
		}
		if (c != null) {
			c.close();
		}
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {        
		db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
		db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		assert newVersion == 2;
		if (oldVersion == 1 && newVersion == 2) {
			try {
				db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
			} catch (SQLException ex) {
				// Do nothing at this point. If for whatever reason an exception has occured,
				// it is probably because the column is already present.
			}
		} else {
			//wipe all tables
			db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
	        db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
	        // Clears cached files along with the dropped tables, then rebuilds both tables empty.
	        deleteCacheFiles();
	        onCreate(db);
		}

	}
}
