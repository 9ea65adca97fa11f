package com.mivorio.dev86290.app241495;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether all were removed.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	final DeleteCallback callback;

	FileDeleteTask(final DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(final String... paths)
	{
		boolean deleted = true;
		for (final String path : paths)
			deleted &= new File(path).delete();
		return deleted;
	}

	@Override
	protected final void onPostExecute(final Boolean deleted)
	{
		callback.onDeleteResult(deleted);
	}
}
