// Stand-in for Minecraft's ClientGamePacketListener: what the client does with each packet the server sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public interface ClientGamePacketListener extends PacketListener {
	void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

	void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

	void handleOpenScreen(ClientboundOpenScreenPacket packet);

	void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

	void handleContainerSetData(ClientboundContainerSetDataPacket packet);

	void handleContainerClose(ClientboundContainerClosePacket packet);

	void handleSystemChat(ClientboundSystemChatPacket packet);

	void handleCustomPayload(ClientboundCustomPayloadPacket packet);

	void handleSoundEvent(ClientboundSoundPacket packet);

	void handleGameEvent(ClientboundGameEventPacket packet);

	void handleMovePlayer(ClientboundPlayerPositionPacket packet);

	void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);
}
