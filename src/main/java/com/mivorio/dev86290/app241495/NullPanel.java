/*
 * Gives a do-nothing SlideInPanel whose operations all report failure. It is disabled, returns
 * false from setup, showing and attaching, returns 0 for layout and stub ids, and creates no view.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullPanel extends SlideInPanel {


	@Override
	protected final boolean isEnabled() {
		return false;
	}


	@Override
	protected final boolean setupView(View v) {
		return false;
	}


	@Override
	public final boolean showAnimated(Activity activity, ViewGroup root, ScrollDirection scrollDir) {
		return false;
	}


	@Override
	public final boolean attachToStub(Activity activity) {
		return false;
	}


	@Override
	protected final int getLayoutRes() {
		return 0;
	}


	@Override
	protected final int getStubId() {
		return 0;
	}


	@Override
	public final View createView(LayoutInflater inflater) {
		return null;
	}

}	// NullPanel
