package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.media.AudioManager;

/**
 * Controls the relationship between the current service and Androids audio system
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	AudioFocusCallback callback;
	AudioManager audioManager;

	public AudioFocusHelper(final Context context, final AudioFocusCallback callback)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.callback = callback;
	}

	/**
	 * Request audio focus at the specified level
	 *
	 * @param durationHint The level at which to request audio focus
	 * @return True if audio focus successfully retrieved
	 */
	public final boolean requestFocus(final int durationHint)
	{
		// Focus is requested on the music stream; any result other than granted returns false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
	}

	/**
	 * Abandon previously requested audio focus
	 *
	 * @return True if audio focus successfully abandoned
	 */
	public final boolean abandonFocus()
	{
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	/**
	 * Handle a change in audio focus
	 *
	 * @param focusChange New focus state
	 */
	@Override
	public final void onAudioFocusChange(final int focusChange)
	{
		// Without a callback, changes are ignored. Both permanent and transient loss pass false;
		// only the can-duck loss passes true. Other codes do nothing.
		if( callback != null )
			switch( focusChange )
			{
				case AudioManager.AUDIOFOCUS_GAIN:
					callback.onFocusGained();
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					callback.onFocusLost(false);
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					callback.onFocusLost(true);
					break;
			}
	}
}
