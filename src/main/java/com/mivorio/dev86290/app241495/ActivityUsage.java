/*
 * Immutable value record of a component, a time and a float weight, with field-by-field equality
 * and a readable string form. The string constructor unflattens the name and delegates to the
 * ComponentName constructor.
 */
package com.mivorio.dev86290.app241495;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsage  {
	public final ComponentName component;
	public final long time;
	public final float weight;
	
	public ActivityUsage(ComponentName name, long time, float weight) {		
		this.component = name;
		this.time = time;
		this.weight = weight;
	}
	
	/**
	 * Unflatten the argument string in complete ComponentName
	 */
	public ActivityUsage(String flattenedName, long time, float weight) {
		// equals and hashCode both accept a null component, so a string that does not unflatten
		// still gives a usable object.
		this(ComponentName.unflattenFromString(flattenedName), time, weight);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActivityUsage other = (ActivityUsage) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (time != other.time)
			return false;
		// Comparing the bit patterns makes NaN equal to NaN and 0.0f differ from -0.0f, matching
		// the hash below.
		if (Float.floatToIntBits(weight)
				!= Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		// Folds the high 32 bits of the long into the low ones before narrowing to int.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder builder=new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(component);
		builder.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();		
	}
}
