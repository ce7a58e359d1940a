// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer (every ByteBuf call goes to the wrapped one)
// plus Minecraft's VarInt, string, UUID, BlockPos and NBT read/write.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends ByteBuf {
	private static final int MAX_STRING_LENGTH = 32767;

	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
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

	public int readVarInt() {
		return readVarInt(source);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		writeVarInt(source, value);
		return this;
	}

	public FriendlyByteBuf writeUtf(String text) {
		return writeUtf(text, MAX_STRING_LENGTH);
	}

	/** UTF-8 bytes after their count; a text longer than maxLength characters throws. */
	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String readUtf() {
		return readUtf(MAX_STRING_LENGTH);
	}

	public String readUtf(int maxLength) {
		int size = readVarInt();
		if (size < 0 || size > maxLength * 3) throw new IllegalStateException("String too long: " + size + " bytes");
		if (size > source.readableBytes()) throw new IllegalStateException("String runs past the buffer: " + size + " bytes");
		String text = source.toString(source.readerIndex(), size, StandardCharsets.UTF_8);
		source.skipBytes(size);
		if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " characters");
		return text;
	}

	public FriendlyByteBuf writeUUID(UUID id) {
		source.writeLong(id.getMostSignificantBits());
		source.writeLong(id.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(source.readLong(), source.readLong());
	}

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		source.writeInt(pos.getX());
		source.writeInt(pos.getY());
		source.writeInt(pos.getZ());
		return this;
	}

	public BlockPos readBlockPos() {
		return new BlockPos(source.readInt(), source.readInt(), source.readInt());
	}

	/** The tag's type id then its value (null: a lone 0). */
	public FriendlyByteBuf writeNbt(Tag tag) {
		try {
			NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public CompoundTag readNbt() {
		try {
			Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source));
			if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
			throw new IllegalStateException("Expected a compound tag, found type " + tag.getId());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// netty's ByteBuf: each call goes to the wrapped buffer; calls that return the buffer itself return this.

	@Override
	public ByteBufAllocator alloc() {
		return source.alloc();
	}

	@Override
	public byte[] array() {
		return source.array();
	}

	@Override
	public int arrayOffset() {
		return source.arrayOffset();
	}

	@Override
	public ByteBuf asReadOnly() {
		return source.asReadOnly();
	}

	@Override
	public int bytesBefore(byte a) {
		return source.bytesBefore(a);
	}

	@Override
	public int bytesBefore(int a, byte b) {
		return source.bytesBefore(a, b);
	}

	@Override
	public int bytesBefore(int a, int b, byte c) {
		return source.bytesBefore(a, b, c);
	}

	@Override
	public int capacity() {
		return source.capacity();
	}

	@Override
	public FriendlyByteBuf capacity(int a) {
		source.capacity(a);
		return this;
	}

	@Override
	public FriendlyByteBuf clear() {
		source.clear();
		return this;
	}

	@Override
	public int compareTo(ByteBuf a) {
		return source.compareTo(a);
	}

	@Override
	public ByteBuf copy() {
		return source.copy();
	}

	@Override
	public ByteBuf copy(int a, int b) {
		return source.copy(a, b);
	}

	@Override
	public FriendlyByteBuf discardReadBytes() {
		source.discardReadBytes();
		return this;
	}

	@Override
	public FriendlyByteBuf discardSomeReadBytes() {
		source.discardSomeReadBytes();
		return this;
	}

	@Override
	public ByteBuf duplicate() {
		return source.duplicate();
	}

	@Override
	public FriendlyByteBuf ensureWritable(int a) {
		source.ensureWritable(a);
		return this;
	}

	@Override
	public int ensureWritable(int a, boolean b) {
		return source.ensureWritable(a, b);
	}

	@Override
	public boolean equals(Object a) {
		return source.equals(a);
	}

	@Override
	public int forEachByte(int a, int b, ByteProcessor c) {
		return source.forEachByte(a, b, c);
	}

	@Override
	public int forEachByte(ByteProcessor a) {
		return source.forEachByte(a);
	}

	@Override
	public int forEachByteDesc(int a, int b, ByteProcessor c) {
		return source.forEachByteDesc(a, b, c);
	}

	@Override
	public int forEachByteDesc(ByteProcessor a) {
		return source.forEachByteDesc(a);
	}

	@Override
	public boolean getBoolean(int a) {
		return source.getBoolean(a);
	}

	@Override
	public byte getByte(int a) {
		return source.getByte(a);
	}

	@Override
	public FriendlyByteBuf getBytes(int a, byte[] b) {
		source.getBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, byte[] b, int c, int d) {
		source.getBytes(a, b, c, d);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, ByteBuf b) {
		source.getBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, ByteBuf b, int c) {
		source.getBytes(a, b, c);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, ByteBuf b, int c, int d) {
		source.getBytes(a, b, c, d);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, OutputStream b, int c) throws IOException {
		source.getBytes(a, b, c);
		return this;
	}

	@Override
	public FriendlyByteBuf getBytes(int a, ByteBuffer b) {
		source.getBytes(a, b);
		return this;
	}

	@Override
	public int getBytes(int a, FileChannel b, long c, int d) throws IOException {
		return source.getBytes(a, b, c, d);
	}

	@Override
	public int getBytes(int a, GatheringByteChannel b, int c) throws IOException {
		return source.getBytes(a, b, c);
	}

	@Override
	public char getChar(int a) {
		return source.getChar(a);
	}

	@Override
	public CharSequence getCharSequence(int a, int b, Charset c) {
		return source.getCharSequence(a, b, c);
	}

	@Override
	public double getDouble(int a) {
		return source.getDouble(a);
	}

	@Override
	public float getFloat(int a) {
		return source.getFloat(a);
	}

	@Override
	public int getInt(int a) {
		return source.getInt(a);
	}

	@Override
	public int getIntLE(int a) {
		return source.getIntLE(a);
	}

	@Override
	public long getLong(int a) {
		return source.getLong(a);
	}

	@Override
	public long getLongLE(int a) {
		return source.getLongLE(a);
	}

	@Override
	public int getMedium(int a) {
		return source.getMedium(a);
	}

	@Override
	public int getMediumLE(int a) {
		return source.getMediumLE(a);
	}

	@Override
	public short getShort(int a) {
		return source.getShort(a);
	}

	@Override
	public short getShortLE(int a) {
		return source.getShortLE(a);
	}

	@Override
	public short getUnsignedByte(int a) {
		return source.getUnsignedByte(a);
	}

	@Override
	public long getUnsignedInt(int a) {
		return source.getUnsignedInt(a);
	}

	@Override
	public long getUnsignedIntLE(int a) {
		return source.getUnsignedIntLE(a);
	}

	@Override
	public int getUnsignedMedium(int a) {
		return source.getUnsignedMedium(a);
	}

	@Override
	public int getUnsignedMediumLE(int a) {
		return source.getUnsignedMediumLE(a);
	}

	@Override
	public int getUnsignedShort(int a) {
		return source.getUnsignedShort(a);
	}

	@Override
	public int getUnsignedShortLE(int a) {
		return source.getUnsignedShortLE(a);
	}

	@Override
	public boolean hasArray() {
		return source.hasArray();
	}

	@Override
	public boolean hasMemoryAddress() {
		return source.hasMemoryAddress();
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}

	@Override
	public int indexOf(int a, int b, byte c) {
		return source.indexOf(a, b, c);
	}

	@Override
	public ByteBuffer internalNioBuffer(int a, int b) {
		return source.internalNioBuffer(a, b);
	}

	@Override
	public boolean isDirect() {
		return source.isDirect();
	}

	@Override
	public boolean isReadOnly() {
		return source.isReadOnly();
	}

	@Override
	public boolean isReadable() {
		return source.isReadable();
	}

	@Override
	public boolean isReadable(int a) {
		return source.isReadable(a);
	}

	@Override
	public boolean isWritable() {
		return source.isWritable();
	}

	@Override
	public boolean isWritable(int a) {
		return source.isWritable(a);
	}

	@Override
	public FriendlyByteBuf markReaderIndex() {
		source.markReaderIndex();
		return this;
	}

	@Override
	public FriendlyByteBuf markWriterIndex() {
		source.markWriterIndex();
		return this;
	}

	@Override
	public int maxCapacity() {
		return source.maxCapacity();
	}

	@Override
	public int maxWritableBytes() {
		return source.maxWritableBytes();
	}

	@Override
	public long memoryAddress() {
		return source.memoryAddress();
	}

	@Override
	public ByteBuffer nioBuffer() {
		return source.nioBuffer();
	}

	@Override
	public ByteBuffer nioBuffer(int a, int b) {
		return source.nioBuffer(a, b);
	}

	@Override
	public int nioBufferCount() {
		return source.nioBufferCount();
	}

	@Override
	public ByteBuffer[] nioBuffers() {
		return source.nioBuffers();
	}

	@Override
	public ByteBuffer[] nioBuffers(int a, int b) {
		return source.nioBuffers(a, b);
	}

	@Override
	public ByteOrder order() {
		return source.order();
	}

	@Override
	public ByteBuf order(ByteOrder a) {
		return source.order(a);
	}

	@Override
	public boolean readBoolean() {
		return source.readBoolean();
	}

	@Override
	public byte readByte() {
		return source.readByte();
	}

	@Override
	public FriendlyByteBuf readBytes(byte[] a) {
		source.readBytes(a);
		return this;
	}

	@Override
	public FriendlyByteBuf readBytes(byte[] a, int b, int c) {
		source.readBytes(a, b, c);
		return this;
	}

	@Override
	public ByteBuf readBytes(int a) {
		return source.readBytes(a);
	}

	@Override
	public FriendlyByteBuf readBytes(ByteBuf a) {
		source.readBytes(a);
		return this;
	}

	@Override
	public FriendlyByteBuf readBytes(ByteBuf a, int b) {
		source.readBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf readBytes(ByteBuf a, int b, int c) {
		source.readBytes(a, b, c);
		return this;
	}

	@Override
	public FriendlyByteBuf readBytes(OutputStream a, int b) throws IOException {
		source.readBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf readBytes(ByteBuffer a) {
		source.readBytes(a);
		return this;
	}

	@Override
	public int readBytes(FileChannel a, long b, int c) throws IOException {
		return source.readBytes(a, b, c);
	}

	@Override
	public int readBytes(GatheringByteChannel a, int b) throws IOException {
		return source.readBytes(a, b);
	}

	@Override
	public char readChar() {
		return source.readChar();
	}

	@Override
	public CharSequence readCharSequence(int a, Charset b) {
		return source.readCharSequence(a, b);
	}

	@Override
	public double readDouble() {
		return source.readDouble();
	}

	@Override
	public float readFloat() {
		return source.readFloat();
	}

	@Override
	public int readInt() {
		return source.readInt();
	}

	@Override
	public int readIntLE() {
		return source.readIntLE();
	}

	@Override
	public long readLong() {
		return source.readLong();
	}

	@Override
	public long readLongLE() {
		return source.readLongLE();
	}

	@Override
	public int readMedium() {
		return source.readMedium();
	}

	@Override
	public int readMediumLE() {
		return source.readMediumLE();
	}

	@Override
	public ByteBuf readRetainedSlice(int a) {
		return source.readRetainedSlice(a);
	}

	@Override
	public short readShort() {
		return source.readShort();
	}

	@Override
	public short readShortLE() {
		return source.readShortLE();
	}

	@Override
	public ByteBuf readSlice(int a) {
		return source.readSlice(a);
	}

	@Override
	public short readUnsignedByte() {
		return source.readUnsignedByte();
	}

	@Override
	public long readUnsignedInt() {
		return source.readUnsignedInt();
	}

	@Override
	public long readUnsignedIntLE() {
		return source.readUnsignedIntLE();
	}

	@Override
	public int readUnsignedMedium() {
		return source.readUnsignedMedium();
	}

	@Override
	public int readUnsignedMediumLE() {
		return source.readUnsignedMediumLE();
	}

	@Override
	public int readUnsignedShort() {
		return source.readUnsignedShort();
	}

	@Override
	public int readUnsignedShortLE() {
		return source.readUnsignedShortLE();
	}

	@Override
	public int readableBytes() {
		return source.readableBytes();
	}

	@Override
	public int readerIndex() {
		return source.readerIndex();
	}

	@Override
	public FriendlyByteBuf readerIndex(int a) {
		source.readerIndex(a);
		return this;
	}

	@Override
	public int refCnt() {
		return source.refCnt();
	}

	@Override
	public boolean release() {
		return source.release();
	}

	@Override
	public boolean release(int a) {
		return source.release(a);
	}

	@Override
	public FriendlyByteBuf resetReaderIndex() {
		source.resetReaderIndex();
		return this;
	}

	@Override
	public FriendlyByteBuf resetWriterIndex() {
		source.resetWriterIndex();
		return this;
	}

	@Override
	public FriendlyByteBuf retain() {
		source.retain();
		return this;
	}

	@Override
	public FriendlyByteBuf retain(int a) {
		source.retain(a);
		return this;
	}

	@Override
	public ByteBuf retainedDuplicate() {
		return source.retainedDuplicate();
	}

	@Override
	public ByteBuf retainedSlice() {
		return source.retainedSlice();
	}

	@Override
	public ByteBuf retainedSlice(int a, int b) {
		return source.retainedSlice(a, b);
	}

	@Override
	public FriendlyByteBuf setBoolean(int a, boolean b) {
		source.setBoolean(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setByte(int a, int b) {
		source.setByte(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setBytes(int a, byte[] b) {
		source.setBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setBytes(int a, byte[] b, int c, int d) {
		source.setBytes(a, b, c, d);
		return this;
	}

	@Override
	public FriendlyByteBuf setBytes(int a, ByteBuf b) {
		source.setBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setBytes(int a, ByteBuf b, int c) {
		source.setBytes(a, b, c);
		return this;
	}

	@Override
	public FriendlyByteBuf setBytes(int a, ByteBuf b, int c, int d) {
		source.setBytes(a, b, c, d);
		return this;
	}

	@Override
	public int setBytes(int a, InputStream b, int c) throws IOException {
		return source.setBytes(a, b, c);
	}

	@Override
	public FriendlyByteBuf setBytes(int a, ByteBuffer b) {
		source.setBytes(a, b);
		return this;
	}

	@Override
	public int setBytes(int a, FileChannel b, long c, int d) throws IOException {
		return source.setBytes(a, b, c, d);
	}

	@Override
	public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException {
		return source.setBytes(a, b, c);
	}

	@Override
	public FriendlyByteBuf setChar(int a, int b) {
		source.setChar(a, b);
		return this;
	}

	@Override
	public int setCharSequence(int a, CharSequence b, Charset c) {
		return source.setCharSequence(a, b, c);
	}

	@Override
	public FriendlyByteBuf setDouble(int a, double b) {
		source.setDouble(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setFloat(int a, float b) {
		source.setFloat(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setIndex(int a, int b) {
		source.setIndex(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setInt(int a, int b) {
		source.setInt(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setIntLE(int a, int b) {
		source.setIntLE(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setLong(int a, long b) {
		source.setLong(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setLongLE(int a, long b) {
		source.setLongLE(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setMedium(int a, int b) {
		source.setMedium(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setMediumLE(int a, int b) {
		source.setMediumLE(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setShort(int a, int b) {
		source.setShort(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setShortLE(int a, int b) {
		source.setShortLE(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf setZero(int a, int b) {
		source.setZero(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf skipBytes(int a) {
		source.skipBytes(a);
		return this;
	}

	@Override
	public ByteBuf slice() {
		return source.slice();
	}

	@Override
	public ByteBuf slice(int a, int b) {
		return source.slice(a, b);
	}

	@Override
	public String toString() {
		return source.toString();
	}

	@Override
	public String toString(int a, int b, Charset c) {
		return source.toString(a, b, c);
	}

	@Override
	public String toString(Charset a) {
		return source.toString(a);
	}

	@Override
	public FriendlyByteBuf touch() {
		source.touch();
		return this;
	}

	@Override
	public FriendlyByteBuf touch(Object a) {
		source.touch(a);
		return this;
	}

	@Override
	public ByteBuf unwrap() {
		return source.unwrap();
	}

	@Override
	public int writableBytes() {
		return source.writableBytes();
	}

	@Override
	public FriendlyByteBuf writeBoolean(boolean a) {
		source.writeBoolean(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeByte(int a) {
		source.writeByte(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeBytes(byte[] a) {
		source.writeBytes(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeBytes(byte[] a, int b, int c) {
		source.writeBytes(a, b, c);
		return this;
	}

	@Override
	public FriendlyByteBuf writeBytes(ByteBuf a) {
		source.writeBytes(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeBytes(ByteBuf a, int b) {
		source.writeBytes(a, b);
		return this;
	}

	@Override
	public FriendlyByteBuf writeBytes(ByteBuf a, int b, int c) {
		source.writeBytes(a, b, c);
		return this;
	}

	@Override
	public int writeBytes(InputStream a, int b) throws IOException {
		return source.writeBytes(a, b);
	}

	@Override
	public FriendlyByteBuf writeBytes(ByteBuffer a) {
		source.writeBytes(a);
		return this;
	}

	@Override
	public int writeBytes(FileChannel a, long b, int c) throws IOException {
		return source.writeBytes(a, b, c);
	}

	@Override
	public int writeBytes(ScatteringByteChannel a, int b) throws IOException {
		return source.writeBytes(a, b);
	}

	@Override
	public FriendlyByteBuf writeChar(int a) {
		source.writeChar(a);
		return this;
	}

	@Override
	public int writeCharSequence(CharSequence a, Charset b) {
		return source.writeCharSequence(a, b);
	}

	@Override
	public FriendlyByteBuf writeDouble(double a) {
		source.writeDouble(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeFloat(float a) {
		source.writeFloat(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeInt(int a) {
		source.writeInt(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeIntLE(int a) {
		source.writeIntLE(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeLong(long a) {
		source.writeLong(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeLongLE(long a) {
		source.writeLongLE(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeMedium(int a) {
		source.writeMedium(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeMediumLE(int a) {
		source.writeMediumLE(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeShort(int a) {
		source.writeShort(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeShortLE(int a) {
		source.writeShortLE(a);
		return this;
	}

	@Override
	public FriendlyByteBuf writeZero(int a) {
		source.writeZero(a);
		return this;
	}

	@Override
	public int writerIndex() {
		return source.writerIndex();
	}

	@Override
	public FriendlyByteBuf writerIndex(int a) {
		source.writerIndex(a);
		return this;
	}
}
