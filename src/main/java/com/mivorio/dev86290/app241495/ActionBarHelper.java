/*
 * Static helpers that each screen calls to set up its action bar and shared options menu.
 * getActivityIndex finds the screen's index by class name, and getActivityTitle turns that index
 * into a title. applyTitle and refreshTitle chain the two through the bar's themed context.
 * handleOptionsItem answers the shared menu items and returns false for any others.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the options items every screen shares.
 * A screen's activity index is its index in R.array.activity_classes; it picks the title in
 * R.array.activity_titles.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /**
     * Entries are names relative to the package: an entry X matches only the class named
     * <package>.X. The first match wins, and -1 means no entry matched.
     */
    static int getActivityIndex(Activity activity) {
        String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
        String basePath = activity.getPackageName() + ".";
        for ( int i = 0; i < classNames.length; i++ ) {
            if ( activity.getClass().getName().equals(basePath + classNames[i]) )
                return i;
        }
        return -1;
    }

    /**
     * Any index outside the array, including the -1 from getActivityIndex, falls back to the app
     * name.
     */
    static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        if ( index >= 0 && index < titles.length )
            return titles[index];
        return context.getString(R.string.app_name);
    }

    static void applyTitle(ActionBar actionBar, int activityIndex) {
        setTitle(actionBar, getActivityTitle(actionBar.getThemedContext(), activityIndex));
    }

    /**
     * Unlike applyTitle, this tolerates a screen that has no action bar.
     */
    static void refreshTitle(ActionBar actionBar, int activityIndex) {
        if ( actionBar != null )
            applyTitle(actionBar, activityIndex);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean up) {
        actionBar.setDisplayHomeAsUpEnabled(up);
    }

    static void inflateCommonItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Returns true when the item is consumed. About opens dialog id 0 of the activity, and home
     * finishes the activity. False leaves other items to the caller.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.about:
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                activity.finish();
                return true;
            default:
                return false;
        }
    }
}
