/*
 * Makes a TextView act as if it always has focus, so a marquee keeps scrolling even when another
 * view really has focus.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context) {
        super(context);
    }

    // Always report focus so that a marquee keeps scrolling.

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus-loss events never reach TextView, so it never runs its unfocus handling.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same goes for window focus: only gaining it is passed on.
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
