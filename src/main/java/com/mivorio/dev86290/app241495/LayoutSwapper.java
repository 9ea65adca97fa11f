/*
 * Replaces a view inside its parent with a newly inflated layout at the same child position,
 * returning the new view, or null when the view or inflater is missing.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutSwapper {
	
	public static View inflateInPlace(View viewToReplace, int layoutId) {
		
		if (viewToReplace != null) {
		
			LayoutInflater inflater = (LayoutInflater) viewToReplace.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
			
				ViewGroup parent = (ViewGroup) viewToReplace.getParent();
				// The index is read before removal, so a view at index 2 is replaced by the new
				// view at index 2.
				int ndx = parent.indexOfChild(viewToReplace);
				
				parent.removeView(viewToReplace);
				// Passing false takes the parent's layout params without attaching, so the
				// explicit addView inserts it only once.
				View newView = inflater.inflate(layoutId, parent, false);
				parent.addView(newView, ndx);
				
				return newView;
			
			}	// inflater
			
		}	// viewToReplace
				
		return null;
		
	}	// inflateInPlace()


}	// LayoutSwapper
