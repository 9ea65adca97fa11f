/*
 * Bottom panel that slides up into view when opened and slides down while fading when closed. It
 * takes its animation length from a styled attribute and loads the fade animation once in the
 * constructor. setPanelOpen keeps isOpen as the only record of state. SavedState writes and reads
 * a single int after the base view state.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean isOpen = false;

    private Animation fadeAnimation = null;

    /**
     * Attached only to the closing slide. Opening and instant closes do not use it.
     */
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Duration comes from the animationDuration attribute, defaulting to 300 ms.
        animationDuration = styledAttrs.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        styledAttrs.recycle();

        // Load the fade animation used on hide
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

    }

    public final void setPanelOpen(boolean bVisible, boolean bSmooth) {
        // Calls that ask for the current state do nothing. Because isOpen starts false, a first
        // close request is ignored even if the panel is visible.
        if (bVisible == isOpen) {
            return;// we're already there.
        }

        Rect rect = new Rect();
        // The result is true when any part of the panel is on screen. It decides below whether a
        // close is animated or done at once.
        boolean bInitialViewState = this.getLocalVisibleRect(rect);

        TranslateAnimation transAnim = null;
        AnimationSet set = new AnimationSet(true);

        // The new state is stored before any animation starts, so a repeat request made during the
        // animation returns early.
        isOpen = bVisible;

        if (isOpen) {
            // if on then :
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setLayoutParams(params);

            this.setVisibility(VISIBLE);

            if (bSmooth) {
                // The slide starts one panel height below its place and ends at it. For example,
                // with a height of 200 it moves from +200 to 0. A height of 0 before the first
                // layout gives no visible slide.
                transAnim = new TranslateAnimation(0, 0, getHeight(), 0);
            }
        } else {
            // A smooth close of a panel that is not on screen falls through to an instant GONE,
            // because there is nothing visible to animate.
            if (bSmooth && bInitialViewState) {
                transAnim = new TranslateAnimation(0, 0, 0, getHeight());
                transAnim.setAnimationListener(animationListener);

                // The fade is added only when closing. Visibility is not changed on this path; it
                // is left to the listener.
                set.addAnimation(this.fadeAnimation);
            } else {
                this.setVisibility(GONE);
            }
        }

        if (bSmooth && transAnim != null) {
            set.addAnimation(transAnim);

            // AnimationSet(true) shares one interpolator, so the fade and the slide both run for
            // animationDuration with the same acceleration.
            set.setDuration(animationDuration);
            set.setInterpolator(new AccelerateInterpolator(1f));
            this.startAnimation(set);
        }
    }

    static class SavedState extends View.BaseSavedState {
        int savedValue;

        SavedState(Parcel in) {
            super(in);

            savedValue = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Writes the int after the base state, matching the order in which the Parcel
            // constructor reads it back.
            out.writeInt(savedValue);
        }

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    }
}
