// Stand-in for NeoForge's NetworkRegistry: the registered payload types; copies a payload through its codec and runs its handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
	private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
	}

	private static final Map<ResourceLocation, Entry<?>> ENTRIES = new HashMap<>();

	private NetworkRegistry() {
	}

	static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		ENTRIES.put(type.id(), new Entry<>(codec, handler));
	}

	@SuppressWarnings("unchecked")
	private static Entry<CustomPacketPayload> entry(CustomPacketPayload payload) {
		Entry<?> entry = ENTRIES.get(payload.type().id());
		if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
		return (Entry<CustomPacketPayload>) entry;
	}

	/** Host: encodes the payload with its registered codec and decodes a fresh copy, as the wire would. */
	public static CustomPacketPayload copy(CustomPacketPayload payload) {
		Entry<CustomPacketPayload> entry = entry(payload);
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(RegistryAccess.builtin());
		entry.codec().encode(buf, payload);
		return entry.codec().decode(buf);
	}

	/** Host: runs the handler registered for the payload's type, for the given receiving or sending player. */
	public static void handle(CustomPacketPayload payload, Player player) {
		entry(payload).handler().handle(payload, new IPayloadContext() {
			@Override
			public Player player() {
				return player;
			}

			@Override
			public CompletableFuture<Void> enqueueWork(Runnable work) {
				work.run();
				return CompletableFuture.completedFuture(null);
			}
		});
	}
}
