package com.mivorio.dev86290.app241495;

import android.media.MediaPlayer;

/**
 * The MediaPlayer of AudioService, which tells which commands its source supports.
 */
final class AudioPlayer extends MediaPlayer
{
	/**
	 * Seeking needs a source of known length; a live stream has none.
	 */
	final boolean supports(final MediaCommand command)
	{
		return command != MediaCommand.SEEK_TO || getDuration() > 0;
	}
}
