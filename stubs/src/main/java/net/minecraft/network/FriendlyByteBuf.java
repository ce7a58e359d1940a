// Stand-in for Minecraft's FriendlyByteBuf: a growing netty heap buffer plus Minecraft's VarInt, string, UUID, BlockPos and NBT read/write.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Extends a heap buffer that it owns itself. Minecraft's FriendlyByteBuf instead wraps a ByteBuf
 * passed to its constructor and forwards each call to that buffer.
 */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
	public FriendlyByteBuf() {
		super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
	}

	public static int readVarInt(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	/** Seven bits a byte, low bits first; the top bit says another byte follows. */
	public static ByteBuf writeVarInt(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return buf.writeByte(value);
	}

	/** The tag's type id then its value (null: a lone 0). */
	public static void writeNbt(ByteBuf buf, Tag tag) {
		try {
			NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static CompoundTag readNbt(ByteBuf buf) {
		try {
			Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
			if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
			throw new IllegalStateException("Expected a compound tag, found type " + tag.getId());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int readVarInt() {
		return readVarInt(this);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		writeVarInt(this, value);
		return this;
	}

	/** UTF-8 bytes after their count; a text longer than maxLength characters throws. */
	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		// Bad lengths throw IllegalArgumentException or IllegalStateException here, where
		// Minecraft throws EncoderException or DecoderException.
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public String readUtf(int maxLength) {
		int size = readVarInt();
		if (size < 0 || size > maxLength * 3) throw new IllegalStateException("String too long: " + size + " bytes");
		if (size > readableBytes()) throw new IllegalStateException("String runs past the buffer: " + size + " bytes");
		String text = toString(readerIndex(), size, StandardCharsets.UTF_8);
		skipBytes(size);
		if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " characters");
		return text;
	}

	public FriendlyByteBuf writeUUID(UUID id) {
		writeLong(id.getMostSignificantBits());
		writeLong(id.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(readLong(), readLong());
	}

	/**
	 * Writes three ints, twelve bytes in all, while Minecraft packs the position into one long.
	 */
	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		writeInt(pos.getX());
		writeInt(pos.getY());
		writeInt(pos.getZ());
		return this;
	}

	public BlockPos readBlockPos() {
		return new BlockPos(readInt(), readInt(), readInt());
	}
}
