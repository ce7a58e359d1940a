// Stand-in for Minecraft's ClientGamePacketListener: what the client does with each packet the server sends (by default, nothing).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/**
 * Each handler here defaults to doing nothing, while in Minecraft they are abstract and the client
 * implements each one.
 */
public interface ClientGamePacketListener extends PacketListener {
	default void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
	}

	default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
	}

	default void handleOpenScreen(ClientboundOpenScreenPacket packet) {
	}

	default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
	}

	default void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
	}

	default void handleContainerClose(ClientboundContainerClosePacket packet) {
	}

	default void handleSystemChat(ClientboundSystemChatPacket packet) {
	}

	default void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
	}

	default void handleSoundEvent(ClientboundSoundPacket packet) {
	}

	default void handleGameEvent(ClientboundGameEventPacket packet) {
	}

	default void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
	}

	default void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet) {
	}
}
