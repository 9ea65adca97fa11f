package com.mivorio.dev86290.app241495;

/**
 * Playback lifecycle states; the constants note how each relates to audio focus.
 */
enum PlaybackState
{
	Stopped,    // playback not active
	Preparing,  // preparing playback (loading remote media, for example)
	Playing,    // playback active (acquire audio focus, maybe duck)
	Paused      // paused during playback (maybe abandon audio focus)
}
