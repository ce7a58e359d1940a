// Stand-in for Minecraft's PlayerList: the players on the server; joining, leaving and their saved data.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * Host: a player joins through {@code connection}: made, given its saved data (or the server's game type at the
	 * spawn point), connected, added to the overworld, sent the world, and announced with PlayerLoggedInEvent.
	 */
	public ServerPlayer placeNewPlayer(Connection connection, GameProfile profile) {
		ServerLevel level = server.overworld();
		ServerPlayer player = new ServerPlayer(level, profile);
		GameType type = server.getDefaultGameType();
		// A player with no saved file starts at this fixed spot, whereas Minecraft places a new
		// player at the world's spawn point.
		double x = 0.5, y = -60, z = 0.5;
		float yRot = 0, xRot = 0;
		Path file = dataFile(profile.getId());
		if (Files.exists(file)) {
			CompoundTag tag;
			try {
				tag = NbtIo.readCompressed(file);
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read " + file, e);
			}
			CompoundTag persistent = tag.getCompound("NeoForgeData");
			for (String key : persistent.getAllKeys()) player.getPersistentData().put(key, persistent.get(key));
			player.getInventory().load(tag.getList("Inventory", Tag.TAG_COMPOUND));
			type = GameType.byName(tag.getString("playerGameType"), type);
			x = tag.getDouble("x");
			y = tag.getDouble("y");
			z = tag.getDouble("z");
			yRot = (float) tag.getDouble("yRot");
			xRot = (float) tag.getDouble("xRot");
		}
		player.setGameType(type);
		ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, connection, player);
		players.add(player);
		level.addNewPlayer(player);
		level.sendLevelTo(player);
		listener.send(new ClientboundGameEventPacket(type));
		player.onUpdateAbilities();
		player.teleportTo(level, x, y, z, yRot, xRot);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	/** Host: a player leaves: marked disconnected, PlayerLoggedOutEvent, its data saved, its open menu closed, then gone. */
	public void remove(ServerPlayer player) {
		player.disconnect();
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		save(player);
		if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
		players.remove(player);
		player.serverLevel().removePlayerImmediately(player);
	}

	/** Host: every player leaves (the server stops). */
	public void removeAll() {
		for (ServerPlayer p : List.copyOf(players)) remove(p);
	}

	public void saveAll() {
		for (ServerPlayer p : players) save(p);
	}

	private void save(ServerPlayer player) {
		// Only name, persistent data, inventory, game mode, position and rotation are kept;
		// Minecraft saves the player's full entity data, such as health, effects and experience.
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", player.getGameProfile().getName());
		tag.put("NeoForgeData", player.getPersistentData().copy());
		ListTag inventory = new ListTag();
		player.getInventory().save(inventory);
		tag.put("Inventory", inventory);
		tag.putString("playerGameType", player.gameType().getName());
		tag.putDouble("x", player.getX());
		tag.putDouble("y", player.getY());
		tag.putDouble("z", player.getZ());
		tag.putDouble("yRot", player.getYRot());
		tag.putDouble("xRot", player.getXRot());
		Path file = dataFile(player.getUUID());
		try {
			NbtIo.writeCompressed(tag, file);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write " + file, e);
		}
	}

	private Path dataFile(UUID id) {
		return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
	}

	public List<ServerPlayer> getPlayers() {
		// A copy, whereas Minecraft's PlayerList returns its live list.
		return List.copyOf(players);
	}

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		// Only players get the message; Minecraft also writes it to the server's log.
		for (ServerPlayer p : players) p.displayClientMessage(message, overlay);
	}
}
