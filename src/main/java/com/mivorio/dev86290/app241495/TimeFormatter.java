package com.mivorio.dev86290.app241495;

import java.util.Locale;

/**
 * Formats play times and download sizes for the screens.
 */
final class TimeFormatter
{
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	private TimeFormatter() { }

	/** ms as m:ss. */
	static String formatMillis(final int ms)
	{
		return formatSeconds(ms / 1000);
	}

	/** Seconds as m:ss. */
	static String formatSeconds(final int seconds)
	{
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	private static int unit(final long bytes)
	{
		int unit = 0;
		for( long b = bytes; b >= 1024 && unit < UNITS.length - 1; b /= 1024 )
			unit++;
		return unit;
	}

	/** bytes in the largest unit it fills, through format ("%.1f %s" gives "1.5 MB"). */
	static String formatSize(final long bytes, final String format)
	{
		final int unit = unit(bytes);
		return String.format(format, bytes / Math.pow(1024, unit), UNITS[unit]);
	}

	/** progress and total in total's unit, through format (value, total, unit). */
	static String formatProgress(final long progress, final long total, final String format)
	{
		final int unit = unit(total);
		final double scale = Math.pow(1024, unit);
		return String.format(format, progress / scale, total / scale, UNITS[unit]);
	}

	/** Bytes as whole KB, which fit a ProgressBar's int. */
	static int toProgressUnits(final long bytes)
	{
		return (int) (bytes / 1024);
	}
}
