package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a {@link SlidingPanel.SavedState} back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
