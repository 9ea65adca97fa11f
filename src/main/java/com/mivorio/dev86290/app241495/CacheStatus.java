package com.mivorio.dev86290.app241495;

import android.content.Context;

/**
 * State of an audio cache entry, as the cache service and the podcast screens show it.
 */
public enum CacheStatus
{
	NONE(R.string.cache_status_none),
	READY(R.string.cache_status_ready),
	QUEUED(R.string.cache_status_queued),
	DOWNLOADING(R.string.cache_status_downloading),
	DOWNLOADED(R.string.cache_status_downloaded),
	CANCELLED(R.string.cache_status_cancelled),
	ERROR(R.string.cache_status_error),
	PLAYING(R.string.cache_status_playing),
	PAUSED(R.string.cache_status_paused),
	STOPPED(R.string.cache_status_stopped),
	STREAMING(R.string.cache_status_streaming);

	private final int labelId;

	CacheStatus(final int labelId)
	{
		this.labelId = labelId;
	}

	public final String getLabel(final Context context)
	{
		return context.getString(labelId);
	}
}
