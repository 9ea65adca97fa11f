/*
 * Robolectric checks of Analytics, reading recorded hits from a list held by the tracking
 * library's classes and emptied before each test. One test drives screen, event and about-dialog
 * calls and compares the exact hit strings. The other unticks the enable_analytics preference and
 * checks three things: tracking stops, the choice survives a fresh initialize and a new
 * preferences screen, and the about dialog's notice hides.
 */
package com.mivorio.dev86290.app241495;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.n;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final List<String> hits = n.a().b().hits;

    @Before
    public void clearHits() {
        hits.clear();
    }

    // Screens and events reach the analytics stand-in.
    @Test
    public void screensAndEventsReachTheTracker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.initialize(activity);
        Analytics.trackScreen(activity, "Podcast");
        Analytics.trackEvent("Podcast", "Play", "Podcast3744");
        AboutDialogs.createDialog(activity);
        Analytics.reportActivityStop(activity);

        // The order is the screen hit from trackScreen, then the explicit event, then the event
        // logged by createDialog; reportActivityStop adds nothing, and absent parts appear as
        // null.
        assertEquals(List.of("screen:android.app.Activity", "event:Podcast/Play/Podcast3744/null",
            "event:About Dialog/Shown/null/null"), hits);
    }

    // Unticking the preference screen's analytics box is kept, and the about dialog's
    // notice follows it.
    @Test
    public void optOutIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogs.createDialog(activity);
        dialog.show();
        View notice = dialog.findViewById(R.id.analytics_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("enable_analytics");
        assertTrue(box.isChecked());
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        // Finds the checkbox's row in the adapter and clicks it, so the change goes through the
        // preference screen's own click handling rather than a direct setChecked.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == box)
                list.performItemClick(null, i, i);

        assertFalse(Analytics.isAnalyticsEnabled(activity));
        // nothing is recorded while opted out, nor after a restart reads the stored choice
        hits.clear();
        Analytics.trackEvent("Podcast", "Play", "Podcast3744");
        com.google.analytics.tracking.android.ap.a(activity).b(false);
        // Reinitializing must read the stored opt-out and keep recording off, so hits stays empty.
        Analytics.initialize(activity);
        Analytics.trackEvent("Podcast", "Play", "Podcast3744");
        assertEquals(List.of(), hits);
        // The notice is refreshed by hand because the dialog was shown before the opt-out.
        AboutDialogs.refreshAnalyticsNotice(dialog);
        assertEquals(View.GONE, notice.getVisibility());
        PodcastPreferences again = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertFalse(((CheckBoxPreference) again.findPreference("enable_analytics")).isChecked());
    }
}
