/*
 * Decides whether the screen counts as large from its pixel height. Metrics come from the default
 * display when the context is an Activity, and from the context's resources otherwise.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtil {

	public static boolean isLargeScreen(Context context) {
		
		
		DisplayMetrics dm = new DisplayMetrics();
		
		if (context != null) {
			
			
			if (context instanceof Activity) {
				
				final Activity activity = (Activity) context;
				
				WindowManager manager = activity.getWindowManager();
				Display display = manager.getDefaultDisplay();
				
				display.getMetrics(dm);
				
			} else {
				
				Resources res = context.getResources();
				
				dm = new DisplayMetrics();
				if (res != null) {
					dm = res.getDisplayMetrics();
				}
				
			}	// context type
			
		}	// context
		
		
		// A null context counts as large. Otherwise the height must exceed 500 pixels, so 500
		// gives false and 501 gives true.
		final boolean bigScreen = (context != null && dm != null) ? dm.heightPixels > 500 : true;
		return bigScreen;
		
	}	// isLargeScreen() 

}	// DisplayUtil
