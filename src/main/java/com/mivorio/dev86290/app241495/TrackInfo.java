package com.mivorio.dev86290.app241495;

/**
 * What RemoteInfoTask read for a live stream: the stream url it resolves to, the ICY url the
 * stream announces, and the server's status line (Shoutcast's 7.html: current listeners, status,
 * peak listeners, max listeners, unique listeners, bitrate, song title).
 */
final class TrackInfo
{
	private static final TrackInfo EMPTY = new TrackInfo("", "", new String[0]);

	final String streamUrl;
	final String icyUrl;
	final int currentListeners;
	final int status;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	final int bitrate;
	final String songTitle;

	/**
	 * @param fields The status line split at its commas; missing or unreadable numbers are 0
	 */
	TrackInfo(final String streamUrl, final String icyUrl, final String[] fields)
	{
		this.streamUrl = streamUrl;
		this.icyUrl = icyUrl;
		currentListeners = number(fields, 0);
		status = number(fields, 1);
		peakListeners = number(fields, 2);
		maxListeners = number(fields, 3);
		uniqueListeners = number(fields, 4);
		bitrate = number(fields, 5);
		songTitle = fields.length > 6 ? fields[6] : "";
	}

	private static int number(final String[] fields, final int index)
	{
		try
		{
			return Integer.parseInt(fields[index].trim());
		}
		catch( RuntimeException e )
		{
			return 0;
		}
	}

	/** The shared instance for "nothing could be read". */
	static TrackInfo empty() { return EMPTY; }

	final String getStreamUrl() { return streamUrl; }

	final String getIcyUrl() { return icyUrl; }

	/** Any nonzero status is online. */
	final boolean isOnline() { return status != 0; }

	final int getStatus() { return status; }

	final int getCurrentListeners() { return currentListeners; }

	final int getUniqueListeners() { return uniqueListeners; }

	final int getPeakListeners() { return peakListeners; }

	final int getMaxListeners() { return maxListeners; }

	final int getBitrate() { return bitrate; }

	final String getSongTitle() { return songTitle; }
}
