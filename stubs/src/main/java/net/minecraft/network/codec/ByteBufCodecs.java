// Stand-in for Minecraft's ByteBufCodecs: codecs for plain values on a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

	StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

	StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
			FriendlyByteBuf::writeNbt,
			buffer -> {
				CompoundTag tag = FriendlyByteBuf.readNbt(buffer);
				// Minecraft throws DecoderException here.
				if (tag == null) throw new IllegalStateException("Expected a compound tag, found none");
				return tag;
			});
}
