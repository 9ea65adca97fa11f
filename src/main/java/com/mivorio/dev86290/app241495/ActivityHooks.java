package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle calls of the podcast screens; those that have an ad manager counterpart hand on to it.
 */
final class ActivityHooks {
    private ActivityHooks() {
    }

    static void onCreate(Activity activity) {
        AdManager.onActivityCreate(activity);
    }

    // The content layout is where an ad panel would go
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        onCreate(activity);
    }

    static void onStart() {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
        AdManager.onActivityStart(activity);
    }

    static void prePause() {
    }

    static void onPause(Activity activity) {
        AdManager.onActivityStop(activity);
    }

    static void onStop() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
