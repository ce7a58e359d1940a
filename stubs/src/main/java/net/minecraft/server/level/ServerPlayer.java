// Stand-in for Minecraft's ServerPlayer: the server's view of a connected player. Menus, chat, game mode and position changes go to the player's client as packets through its ServerGamePacketListenerImpl.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

public class ServerPlayer extends Player {
	public final ServerPlayerGameMode gameMode;
	public ServerGamePacketListenerImpl connection;
	private int containerCounter;
	private boolean disconnected;

	private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
		@Override
		public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
			send(new ClientboundContainerSetSlotPacket(menu.containerId, slot, stack));
		}

		@Override
		public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
			send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
		}
	};

	public ServerPlayer(ServerLevel level, GameProfile profile) {
		super(level, profile);
		this.gameMode = new ServerPlayerGameMode(this);
	}

	private void send(Packet<ClientGamePacketListener> packet) {
		if (connection != null) connection.send(packet);
	}

	/** Host: called once the connection exists; sends the whole inventory and keeps it in step. */
	public void initInventoryMenu() {
		inventoryMenu.setSynchronizer(synchronizer);
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		if (containerMenu != inventoryMenu) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null) return OptionalInt.empty();
		send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
		containerMenu = menu;
		menu.setSynchronizer(synchronizer);
		return OptionalInt.of(containerCounter);
	}

	/** Closes the open menu on both sides. */
	@Override
	public void closeContainer() {
		send(new ClientboundContainerClosePacket(containerMenu.containerId));
		doCloseContainer();
	}

	/** Closes the open menu here only (the client closed it, or is told separately). */
	public void doCloseContainer() {
		containerMenu.removed(this);
		containerMenu = inventoryMenu;
	}

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		send(new ClientboundSystemChatPacket(message, actionBar));
	}

	public boolean setGameMode(GameType type) {
		if (type == gameType()) return false;
		setGameType(type);
		send(new ClientboundGameEventPacket(type));
		onUpdateAbilities();
		return true;
	}

	@Override
	public void onUpdateAbilities() {
		Abilities a = getAbilities();
		send(new ClientboundPlayerAbilitiesPacket(a.flying, a.mayfly, a.instabuild, a.invulnerable));
	}

	public boolean teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
		if (level != level()) {
			serverLevel().removePlayerImmediately(this);
			setLevel(level);
			level.addNewPlayer(this);
		}
		setPos(x, y, z);
		setYRot(yRot);
		setXRot(xRot);
		send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
		return true;
	}

	public boolean hasDisconnected() {
		return disconnected;
	}

	/** Host: marks the player gone; PlayerList.remove then closes an open menu. */
	public void disconnect() {
		disconnected = true;
	}

	/**
	 * Host: once a server tick; a menu the player may no longer use (too far, machine gone) closes, and item entities
	 * within about a block of the player's body (0.6 wide, 1.8 tall) are picked up.
	 */
	public void tick() {
		if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
		AABB reach = new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3).inflate(1, 0.5, 1);
		for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, reach)) item.playerTouch(this);
	}
}
