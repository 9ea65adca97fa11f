package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Start-up work for the podcast screens' services.
 */
final class ServiceHelper {
    private ServiceHelper() {
    }

    // The play mode preference has its default before the screens read it
    static void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.prefs, false);
    }
}
