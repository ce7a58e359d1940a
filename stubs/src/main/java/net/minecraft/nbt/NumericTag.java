// Stand-in for Minecraft's NumericTag: a number tag readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	public abstract Number getAsNumber();

	public long getAsLong() {
		return getAsNumber().longValue();
	}

	public int getAsInt() {
		return getAsNumber().intValue();
	}

	public byte getAsByte() {
		return getAsNumber().byteValue();
	}

	public double getAsDouble() {
		return getAsNumber().doubleValue();
	}

	@Override
	public NumericTag copy() {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		// This is a boxed comparison, so NaN equals NaN and 0.0 differs from -0.0, unlike the
		// game's == comparison.
		return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
	}

	@Override
	public int hashCode() {
		return getAsNumber().hashCode();
	}
}
