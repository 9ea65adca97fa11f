/*
 * Shows the settings declared in R.xml.prefs, lets Analytics set up its preference, and reads the
 * stored play mode for other screens.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast screens' settings: the play mode, and the analytics checkbox.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        Analytics.setupPreferences(this);
    }

    static PlayMode getPlayMode(Context context) {
        // An absent key gives STREAM; a stored string naming no PlayMode makes valueOf throw
        // IllegalArgumentException.
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("play_mode", PlayMode.STREAM.name());
        return PlayMode.valueOf(mode);
    }
}
