// Stand-in for Minecraft's MinecraftServer: one world folder, its overworld and players, ticked by the host.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public abstract class MinecraftServer implements Executor {
	private static final String LEVEL_DAT = "level.dat";

	private final Path worldDir;
	/** Filled from any thread (e.g. a replay thread), drained by the server thread. */
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private String levelName;
	private GameType defaultGameType = GameType.SURVIVAL;
	private ServerLevel overworld;
	private PlayerList playerList;
	private Commands commands;
	private boolean running;
	private boolean stopped;
	private int tickCount;

	protected MinecraftServer(Path worldDir) {
		this.worldDir = worldDir;
		this.levelName = String.valueOf(worldDir.getFileName());
	}

	/** Host: writes a fresh level.dat for a new world. */
	public static void createLevel(Path worldDir, String levelName, GameType type) {
		CompoundTag tag = new CompoundTag();
		tag.putString("LevelName", levelName);
		tag.putString("GameType", type.getName());
		try {
			NbtIo.writeCompressed(tag, worldDir.resolve(LEVEL_DAT));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write level.dat in " + worldDir, e);
		}
	}

	/** Host: reads level.dat (made if missing), opens the overworld, registers commands, and posts ServerStartedEvent. */
	public void start() {
		Path levelDat = worldDir.resolve(LEVEL_DAT);
		if (!Files.exists(levelDat)) createLevel(worldDir, levelName, defaultGameType);
		try {
			CompoundTag tag = NbtIo.readCompressed(levelDat);
			levelName = tag.getString("LevelName");
			defaultGameType = GameType.byName(tag.getString("GameType"), GameType.SURVIVAL);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + levelDat, e);
		}
		overworld = new ServerLevel(this, worldDir);
		playerList = new PlayerList(this);
		commands = new Commands();
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
		running = true;
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
	}

	/**
	 * Host: one server tick: ServerTickEvent.Pre, the tasks queued before it, waiting packets, players and the level,
	 * ServerTickEvent.Post, then every player's open menu and inventory menu send their changes.
	 */
	public void tickServer() {
		tickCount++;
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
		// One at a time, only as many as were queued when the tick began: a task queued meanwhile waits for the next.
		for (int due = tasks.size(); due > 0; due--) tasks.poll().run();
		Connection.flushAll();
		for (ServerPlayer p : playerList.getPlayers()) p.tick();
		overworld.tick();
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
		for (ServerPlayer p : playerList.getPlayers()) {
			if (p.containerMenu != p.inventoryMenu) p.containerMenu.broadcastChanges();
			p.inventoryMenu.broadcastChanges();
		}
	}

	/** Queues the task for the next server tick. */
	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public boolean isRunning() {
		return running;
	}

	public void halt(boolean waitForShutdown) {
		running = false;
	}

	/** Host: logs every player out and saves everything, once. */
	public void stopServer() {
		running = false;
		if (stopped || playerList == null) return;
		stopped = true;
		playerList.removeAll();
		saveEverything();
	}

	public void saveEverything() {
		playerList.saveAll();
		overworld.save();
	}

	public abstract boolean isDedicatedServer();

	public PlayerList getPlayerList() {
		return playerList;
	}

	public int getTickCount() {
		return tickCount;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return overworld.dimension().equals(dimension) ? overworld : null;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDir.resolve(resource.getId()).normalize();
	}

	public RegistryAccess.Frozen registryAccess() {
		return RegistryAccess.builtin();
	}

	public Commands getCommands() {
		return commands;
	}

	/** A command source for the server console (no player). */
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, null);
	}

	public GameType getDefaultGameType() {
		return defaultGameType;
	}
}
