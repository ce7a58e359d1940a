// Stand-in for NeoForge's PacketDistributor: sends payloads over the player's connection, each copied through its codec.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
	private PacketDistributor() {
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.copy(payload)));
		// Each extra payload goes as its own packet here, while NeoForge sends several together as
		// one bundle packet.
		for (CustomPacketPayload more : payloads) player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.copy(more)));
	}

	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		var connection = Minecraft.getInstance().player.connection.getConnection();
		connection.sendToServer(new ServerboundCustomPayloadPacket(NetworkRegistry.copy(payload)));
		for (CustomPacketPayload more : payloads) connection.sendToServer(new ServerboundCustomPayloadPacket(NetworkRegistry.copy(more)));
	}
}
