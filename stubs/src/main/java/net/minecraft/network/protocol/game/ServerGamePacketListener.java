// Stand-in for Minecraft's ServerGamePacketListener: what the server does with each packet a client sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/**
 * Declares only eight handlers; Minecraft's interface has many more, such as handleMovePlayer, and
 * inherits handleCustomPayload from ServerCommonPacketListener.
 */
public interface ServerGamePacketListener extends PacketListener {
	void handleUseItem(ServerboundUseItemPacket packet);

	void handleUseItemOn(ServerboundUseItemOnPacket packet);

	void handleContainerClick(ServerboundContainerClickPacket packet);

	void handleContainerClose(ServerboundContainerClosePacket packet);

	void handlePlayerAction(ServerboundPlayerActionPacket packet);

	void handleCustomPayload(ServerboundCustomPayloadPacket packet);

	void handleChatCommand(ServerboundChatCommandPacket packet);

	void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet);
}
