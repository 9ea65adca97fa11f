package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	SlidingPanel$SavedState(Parcel in) {
		super(in);	
		
		// Must read in the order writeToParcel writes: superclass state first, then savedValue.
		savedValue = in.readInt();		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(savedValue);		
	}
	
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

}
