// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of one player's connection; runs what the client asks for.
package net.minecraft.server.network;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
	private final MinecraftServer server;
	public final Connection connection;
	public final ServerPlayer player;

	public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
		this.server = server;
		this.connection = connection;
		this.player = player;
		connection.setServerListener(this);
		player.connection = this;
		player.initInventoryMenu();
	}

	public void send(Packet<ClientGamePacketListener> packet) {
		connection.sendToClient(packet);
	}

	@Override
	public void handleUseItem(ServerboundUseItemPacket packet) {
		player.gameMode.useItem(player, player.level(), player.getItemInHand(packet.hand()), packet.hand());
	}

	@Override
	public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
		// Neither reach nor build height is checked here, unlike Minecraft, which ignores a click
		// on a block out of the player's reach.
		player.gameMode.useItemOn(player, player.level(), player.getItemInHand(packet.hand()), packet.hand(), packet.hitResult());
	}

	@Override
	public void handleContainerClick(ServerboundContainerClickPacket packet) {
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId != packet.containerId() || !menu.stillValid(player)) return;
		menu.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), player);
		menu.broadcastChanges();
	}

	@Override
	public void handleContainerClose(ServerboundContainerClosePacket packet) {
		if (player.containerMenu.containerId == packet.containerId()) player.doCloseContainer();
	}

	@Override
	public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
		// Every action breaks the block at once, whatever its kind; Minecraft tells the kinds
		// apart (start, abort and finish digging, dropping items, swapping hands) and times
		// digging outside creative.
		player.gameMode.destroyBlock(packet.pos());
	}

	@Override
	public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
		NetworkRegistry.handle(packet.payload(), player);
	}

	@Override
	public void handleChatCommand(ServerboundChatCommandPacket packet) {
		server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), packet.command());
	}

	@Override
	public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
		if (packet.slot() >= 0 && packet.slot() < 9) player.getInventory().selected = packet.slot();
	}
}
