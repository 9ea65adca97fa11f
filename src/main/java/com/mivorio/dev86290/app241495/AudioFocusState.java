package com.mivorio.dev86290.app241495;

/**
 * Three focus levels, from no focus without ducking up to full focus.
 */
enum AudioFocusState
{
	NoFocusNoDuck,  // we don't have audio focus, and can't duck
	NoFocusCanDuck, // we don't have focus, but can play at a low volume ("ducking")
	Focused         // we have full audio focus
}
