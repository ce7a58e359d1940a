// Stand-in for Minecraft's Property: a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
	private final String name;

	protected Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** In a fixed order; the first is what a block's first state holds. */
	public abstract Collection<T> getPossibleValues();

	/** The value as written in save files, e.g. "north" or "2". */
	public abstract String getName(T value);

	public Optional<T> getValue(String valueName) {
		for (T v : getPossibleValues()) if (getName(v).equals(valueName)) return Optional.of(v);
		return Optional.empty();
	}

	@Override
	public String toString() {
		return name + getPossibleValues();
	}
}
