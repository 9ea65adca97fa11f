/*
 * Checks under Robolectric that AdManager leaves a view tree untouched when its fallback is off. A
 * control panel is placed alone in a frame, every AdManager entry point is driven, and the frame
 * must still hold only that panel.
 */
package com.mivorio.dev86290.app241495;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    // With fallback off, AdManager swaps no network into the control panel's place.
    @Test
    public void fallbackOffShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View controlPanel = new View(activity);
        root.addView(controlPanel);
        activity.setContentView(root);

        AdManager manager = new AdManager();
        // Repeated loads, a reset, a further load and one with a null panel exercise every call
        // path; none of them may add or replace a view.
        for (int i = 0; i < 9; i++)
            manager.loadNextNetwork(controlPanel);
        manager.resetPosition();
        manager.loadNextNetwork(controlPanel);
        manager.loadNextNetwork(null);
        AdManager.onActivityCreate(activity);
        AdManager.onActivityStart(activity);
        AdManager.onActivityStop(activity);

        assertEquals(1, root.getChildCount());
        assertSame(controlPanel, root.getChildAt(0));
    }
}
