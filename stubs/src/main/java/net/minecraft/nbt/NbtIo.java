// Stand-in for Minecraft's NbtIo: reads and writes tags in binary, gzipped for files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
	private static final int MAX_DEPTH = 512;

	/** Makes the file's folders first. */
	public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
			write(tag, out);
		}
	}

	public static CompoundTag readCompressed(Path path) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			return read(in);
		}
	}

	/**
	 * The root is written with no name after its type byte, where the game's files put an empty
	 * name there, so files written here and files written by the game differ in layout.
	 */
	public static void write(CompoundTag tag, DataOutput out) throws IOException {
		writeAnyTag(tag, out);
	}

	public static CompoundTag read(DataInput in) throws IOException {
		if (readAnyTag(in) instanceof CompoundTag tag) return tag;
		throw new IOException("Root tag must be a compound tag");
	}

	/** The type id then the value; null is written as a lone TAG_END. */
	public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
		out.writeByte(tag == null ? Tag.TAG_END : tag.getId());
		if (tag != null) tag.write(out);
	}

	/** Reads what writeAnyTag wrote; null for TAG_END. */
	public static Tag readAnyTag(DataInput in) throws IOException {
		byte id = in.readByte();
		// The game answers an end tag here, not null.
		return id == Tag.TAG_END ? null : readPayload(id, in, 0);
	}

	private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
		if (depth > MAX_DEPTH) throw new IOException("Tag nested too deep");
		switch (id) {
			case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
			case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
			case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
			case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
			case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
			case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
			case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
			case Tag.TAG_BYTE_ARRAY: {
				byte[] a = new byte[length(in)];
				in.readFully(a);
				return new ByteArrayTag(a);
			}
			case Tag.TAG_INT_ARRAY: {
				int[] a = new int[length(in)];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new IntArrayTag(a);
			}
			case Tag.TAG_LONG_ARRAY: {
				long[] a = new long[length(in)];
				for (int i = 0; i < a.length; i++) a[i] = in.readLong();
				return new LongArrayTag(a);
			}
			case Tag.TAG_LIST: {
				byte type = in.readByte();
				int n = length(in);
				ListTag list = new ListTag();
				for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
				return list;
			}
			case Tag.TAG_COMPOUND: {
				CompoundTag tag = new CompoundTag();
				for (byte type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) {
					String key = in.readUTF();
					tag.put(key, readPayload(type, in, depth + 1));
				}
				return tag;
			}
			default: throw new IOException("Unknown tag type " + id);
		}
	}

	private static int length(DataInput in) throws IOException {
		int n = in.readInt();
		if (n < 0 || n > 1 << 24) throw new IOException("Bad length " + n);
		return n;
	}
}
