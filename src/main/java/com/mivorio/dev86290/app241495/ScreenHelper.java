/*
 * Reports a small screen as the exact negation of DisplayUtil.isLargeScreen, so a null context is
 * never small.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;

public final class ScreenHelper {

	public static boolean isSmallScreen(Context context) {
		return !DisplayUtil.isLargeScreen(context);
	}

}
