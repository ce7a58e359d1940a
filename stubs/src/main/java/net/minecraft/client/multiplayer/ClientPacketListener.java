// Stand-in for Minecraft's ClientPacketListener: applies what the server sends to the client and prints what a player would notice.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.HostConsole;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements ClientGamePacketListener {
	/** Flags for a state the server decided: the neighbours are as the server left them. */
	private static final int SERVER_STATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
	private final Minecraft minecraft;
	private final Connection connection;

	public ClientPacketListener(Minecraft minecraft, Connection connection) {
		this.minecraft = minecraft;
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public FeatureFlagSet enabledFeatures() {
		// Always the vanilla set in this stub; Minecraft's listener returns the feature flags the
		// server sent on login.
		return FeatureFlags.VANILLA_SET;
	}

	public void send(Packet<ServerGamePacketListener> packet) {
		connection.sendToServer(packet);
	}

	@Override
	public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
		minecraft.level.setBlock(packet.pos(), packet.blockState(), SERVER_STATE_FLAGS);
	}

	@Override
	public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
		BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.getPos());
		if (blockEntity != null) blockEntity.onDataPacket(connection, packet, minecraft.level.registryAccess());
	}

	@Override
	public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
		MenuScreens.create(packet.type(), minecraft, packet.containerId(), packet.title());
	}

	@Override
	public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
		LocalPlayer player = minecraft.player;
		AbstractContainerMenu menu = packet.containerId() == 0 ? player.inventoryMenu : player.containerMenu;
		if (menu.containerId == packet.containerId()) menu.setItem(packet.slot(), 0, packet.item());
	}

	@Override
	public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
		AbstractContainerMenu menu = minecraft.player.containerMenu;
		if (menu.containerId == packet.containerId()) menu.setData(packet.id(), packet.value());
	}

	@Override
	public void handleContainerClose(ClientboundContainerClosePacket packet) {
		minecraft.player.clientSideCloseContainer();
	}

	@Override
	public void handleSystemChat(ClientboundSystemChatPacket packet) {
		HostConsole.chat("", packet);
	}

	@Override
	public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
		HostConsole.payload("", packet.payload());
		NetworkRegistry.handle(packet.payload(), minecraft.player);
	}

	@Override
	public void handleSoundEvent(ClientboundSoundPacket packet) {
		// A new unseeded random source is used; Minecraft's listener seeds it from the packet, so
		// the client picks the same sound variant as the server.
		minecraft.getSoundManager().play(new SimpleSoundInstance(packet.sound(), packet.source(), packet.volume(),
				packet.pitch(), RandomSource.create(), packet.x(), packet.y(), packet.z()));
	}

	@Override
	public void handleGameEvent(ClientboundGameEventPacket packet) {
		// Every packet is taken as a game-mode change here; Minecraft's listener first checks the
		// event type, which also covers weather and other notices.
		minecraft.player.setGameType(packet.gameMode());
	}

	@Override
	public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
		LocalPlayer player = minecraft.player;
		// Position and rotation are set as absolute values and no teleport confirmation goes back;
		// Minecraft's listener applies relative-movement flags and confirms.
		player.setPos(packet.x(), packet.y(), packet.z());
		player.setYRot(packet.yRot());
		player.setXRot(packet.xRot());
	}

	@Override
	public void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet) {
		Abilities abilities = minecraft.player.getAbilities();
		abilities.flying = packet.flying();
		abilities.mayfly = packet.mayfly();
		abilities.instabuild = packet.instabuild();
		abilities.invulnerable = packet.invulnerable();
	}
}
