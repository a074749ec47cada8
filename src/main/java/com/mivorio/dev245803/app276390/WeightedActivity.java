/*
 * Immutable record of an activity component with a time and a weight. Equality and hashing cover
 * all three fields, so equal records hash alike.
 */
package com.mivorio.dev245803.app276390;

import android.content.ComponentName;

import java.math.BigDecimal;

@SuppressWarnings({"unused", "RedundantIfStatement"})
public final class WeightedActivity
{
	public final ComponentName component;
	
	public final long time;
	
	public final float weight;
	
	public WeightedActivity(final ComponentName component, final long time, final float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	// ComponentName.unflattenFromString returns null for a string without '/', leaving component
	// null, which equals and hashCode accept.
	public WeightedActivity(final String component, final long time, final float weight)
	{ this(ComponentName.unflattenFromString(component), time, weight); }
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		final WeightedActivity other = (WeightedActivity)o;
		if (component == null)
		{
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (time != other.time) return false;
		// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ,
		// matching hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (component == null ? 0 : component.hashCode());
		// The long time is folded into an int by XORing its high and low halves.
		result = prime * result + (int)(time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(component);
		sb.append("; time:").append(time);
		// BigDecimal shows the float's exact binary value, so 0.1f prints as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}	
}
