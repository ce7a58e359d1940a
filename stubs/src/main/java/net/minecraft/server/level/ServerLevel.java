// Stand-in for Minecraft's ServerLevel: the server's overworld; its players, saved data and saved blocks.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.loading.HostConsole;

public class ServerLevel extends Level {
	private static final String BLOCKS_FILE = "level-blocks.dat";

	private final MinecraftServer server;
	private final Path worldDir;
	private final DimensionDataStorage dataStorage;
	private final List<ServerPlayer> players = new ArrayList<>();

	/** Opens the overworld of the world at worldDir, loading its saved blocks and block entities if any. */
	public ServerLevel(MinecraftServer server, Path worldDir) {
		super(false, Level.OVERWORLD);
		this.server = server;
		this.worldDir = worldDir;
		this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"), registryAccess());
		load();
	}

	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public List<ServerPlayer> players() {
		// A snapshot that cannot be changed, so adding to or removing from it never reaches the
		// level; Minecraft's ServerLevel hands out its live player list.
		return List.copyOf(players);
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public void setDayTime(long time) {
		dayTime = time;
	}

	/** Nothing is drawn: the particles are printed as one line (kind, position, count); returns the players of the level, who would see them. */
	public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
			double xDist, double yDist, double zDist, double speed) {
		HostConsole.println(String.format(Locale.ROOT, "[particles] %s at %.2f %.2f %.2f, %d", BuiltInRegistries.PARTICLE_TYPE.getKey((ParticleType<?>) type),
				x, y, z, count));
		// Minecraft sends a particle packet to each player near the spot and returns how many were
		// sent, while this counts every player of the level whatever the distance.
		return players.size();
	}

	@Override
	public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		// Every player of the level but the excepted one gets the sound, however far away;
		// Minecraft sends it only to players within a range that grows with the volume.
		for (ServerPlayer p : players) {
			if (p != except) p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
		}
	}

	@Override
	protected void broadcast(Packet<ClientGamePacketListener> packet) {
		for (ServerPlayer p : players) p.connection.send(packet);
	}

	/** Host: a player enters the level (also counted among its entities). */
	public void addNewPlayer(ServerPlayer player) {
		players.add(player);
		addFreshEntity(player);
	}

	public void removePlayerImmediately(ServerPlayer player) {
		players.remove(player);
		entities.remove(player);
	}

	/** Host: sends a joining player every changed block and then every block entity's update packet. */
	public void sendLevelTo(ServerPlayer player) {
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			player.connection.send(new ClientboundBlockUpdatePacket(e.getKey(), e.getValue()));
		}
		for (BlockEntity be : blockEntities.values()) {
			Packet<ClientGamePacketListener> packet = be.getUpdatePacket();
			if (packet != null) player.connection.send(packet);
		}
	}

	/** Host: writes the dirty saved data and <world>/level-blocks.dat (changed blocks, block entities, time). */
	public void save() {
		dataStorage.save();
		CompoundTag root = new CompoundTag();
		root.putLong("Time", gameTime);
		root.putLong("DayTime", dayTime);
		ListTag blockList = new ListTag();
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			CompoundTag b = new CompoundTag();
			putPos(b, e.getKey());
			BlockState state = e.getValue();
			b.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
			CompoundTag props = new CompoundTag();
			for (Property<?> p : state.getProperties()) props.putString(p.getName(), state.getValueName(p));
			b.put("Properties", props);
			blockList.add(b);
		}
		root.put("Blocks", blockList);
		ListTag entityList = new ListTag();
		for (BlockEntity be : blockEntities.values()) {
			CompoundTag t = be.saveWithId(registryAccess());
			putPos(t, be.getBlockPos());
			entityList.add(t);
		}
		root.put("BlockEntities", entityList);
		try {
			NbtIo.writeCompressed(root, worldDir.resolve(BLOCKS_FILE));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot save the world's blocks", e);
		}
	}

	/**
	 * Minecraft reads chunks from region files as they are needed; here the whole saved block list
	 * is read in one go when the level opens.
	 */
	private void load() {
		Path file = worldDir.resolve(BLOCKS_FILE);
		if (!Files.exists(file)) return;
		CompoundTag root;
		try {
			root = NbtIo.readCompressed(file);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + file, e);
		}
		gameTime = root.getLong("Time");
		dayTime = root.getLong("DayTime");
		ListTag blockList = root.getList("Blocks", Tag.TAG_COMPOUND);
		for (int i = 0; i < blockList.size(); i++) {
			CompoundTag b = blockList.getCompound(i);
			Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("Name")));
			BlockState state = block.defaultBlockState();
			CompoundTag props = b.getCompound("Properties");
			for (Property<?> p : state.getProperties()) {
				if (props.contains(p.getName())) state = withValue(state, p, props.getString(p.getName()));
			}
			BlockPos pos = new BlockPos(b.getInt("x"), b.getInt("y"), b.getInt("z"));
			if (state != generated(pos.getY())) blocks.put(pos, state);
		}
		ListTag entityList = root.getList("BlockEntities", Tag.TAG_COMPOUND);
		for (int i = 0; i < entityList.size(); i++) {
			CompoundTag t = entityList.getCompound(i);
			BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
			BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), t, registryAccess());
			if (be != null) {
				be.setLevel(this);
				blockEntities.put(pos, be);
			}
		}
	}

	private static void putPos(CompoundTag t, BlockPos pos) {
		t.putInt("x", pos.getX());
		t.putInt("y", pos.getY());
		t.putInt("z", pos.getZ());
	}

	private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
		return property.getValue(name).map(v -> state.setValue(property, v)).orElse(state);
	}
}
