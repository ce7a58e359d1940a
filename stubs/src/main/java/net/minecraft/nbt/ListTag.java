// Stand-in for Minecraft's ListTag: a list of tags that all have the same type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	/** The type id of the elements (0 while the list has never held one). */
	public byte getElementType() {
		return type;
	}

	private Tag check(Tag tag) {
		if (tag.getId() == TAG_END) throw new UnsupportedOperationException("An end tag can't be a list element");
		if (list.isEmpty()) type = tag.getId();
		else if (tag.getId() != type) {
			throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
		}
		return tag;
	}

	@Override
	public Tag get(int index) {
		return list.get(index);
	}

	@Override
	public Tag set(int index, Tag tag) {
		// The only element can be replaced by a tag of another type here, which the game refuses.
		if (list.size() == 1 && index == 0) type = tag.getId();
		return list.set(index, check(tag));
	}

	@Override
	public void add(int index, Tag tag) {
		list.add(index, check(tag));
	}

	@Override
	public Tag remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	public CompoundTag getCompound(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
	}

	public String getString(int index) {
		return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
	}

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	@Override
	public ListTag copy() {
		ListTag copy = new ListTag();
		for (Tag tag : list) copy.add(tag.copy());
		copy.type = type;
		return copy;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeByte(list.isEmpty() ? TAG_END : type);
		out.writeInt(list.size());
		for (Tag tag : list) tag.write(out);
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
		return out.append(']').toString();
	}
}
