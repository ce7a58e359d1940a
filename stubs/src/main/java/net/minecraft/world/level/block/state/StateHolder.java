// Stand-in for Minecraft's StateHolder: an owner plus property values; setValue answers the canonical neighbour state.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
	protected final O owner;
	private final Map<Property<?>, Comparable<?>> values;
	private final Map<Map<Property<?>, Comparable<?>>, S> table;

	/** {@code values} in property order; {@code table} holds every state of the owner by its values. */
	protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> table) {
		this.owner = owner;
		this.values = values;
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
		return (T) value;
	}

	public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + owner);
		if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + owner + ", it is not an allowed value");
		Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
		next.put(property, value);
		return table.get(next);
	}

	public Collection<Property<?>> getProperties() {
		return values.keySet();
	}

	/** Host: this state's value of the property as save files write it, e.g. "north". */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String getValueName(Property<?> property) {
		return ((Property) property).getName(getValue((Property) property));
	}

	@Override
	public String toString() {
		if (values.isEmpty()) return String.valueOf(owner);
		StringJoiner j = new StringJoiner(",", owner + "[", "]");
		for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) j.add(e.getKey().getName() + "=" + getValueName(e.getKey()));
		return j.toString();
	}
}
