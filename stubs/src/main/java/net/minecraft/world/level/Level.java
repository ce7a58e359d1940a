// Stand-in for Minecraft's Level: a flat world of block states, block entities and entities, on one side (server or client).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD =
			ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
	private static final int MIN_Y = -64;
	private static final int MAX_Y = 320;

	public final boolean isClientSide;
	private final ResourceKey<Level> dimension;
	/** Blocks that differ from the flat generator, by position. */
	protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	protected final List<Entity> entities = new ArrayList<>();
	protected long gameTime;
	protected long dayTime;
	private final WorldBorder worldBorder = new WorldBorder();
	private final RecipeManager recipeManager = new RecipeManager();

	protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
		this.isClientSide = isClientSide;
		this.dimension = dimension;
	}

	/** The flat world: bedrock at -64, dirt at -63 and -62, grass at -61, air above. */
	protected static BlockState generated(int y) {
		if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
		if (y == MIN_Y + 1 || y == MIN_Y + 2) return Blocks.DIRT.defaultBlockState();
		if (y == MIN_Y + 3) return Blocks.GRASS_BLOCK.defaultBlockState();
		return Blocks.AIR.defaultBlockState();
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	@Override
	public int getMaxBuildHeight() {
		return MAX_Y;
	}

	@Override
	public boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	public boolean mayInteract(Player player, BlockPos pos) {
		return true;
	}

	public WorldBorder getWorldBorder() {
		return worldBorder;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.builtin();
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	public long getGameTime() {
		return gameTime;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blocks.get(pos);
		return state != null ? state : generated(pos.getY());
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Host: the level's block entities, e.g. for the client to render. */
	public List<BlockEntity> getBlockEntities() {
		return List.copyOf(blockEntities.values());
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, Block.UPDATE_ALL);
	}

	/**
	 * Sets the state at pos. The block entity follows the block: removed when the block changes, made by the new
	 * block's newBlockEntity. On the server the old state's onRemove runs, every player is sent the change, and unless
	 * UPDATE_KNOWN_SHAPE is given each neighbour's updateShape runs (a neighbour that turns to air is destroyed, with
	 * drops unless UPDATE_SUPPRESS_DROPS is given).
	 */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
		BlockState old = getBlockState(pos);
		if (old == state) return false;
		if (state == generated(pos.getY())) blocks.remove(pos);
		else blocks.put(pos, state);
		if (!isClientSide) old.onRemove(this, pos, state, false);

		BlockEntity oldBe = blockEntities.get(pos);
		if (oldBe != null) {
			if (old.getBlock() == state.getBlock()) oldBe.setBlockState(state);
			else {
				oldBe.setRemoved();
				blockEntities.remove(pos);
			}
		}
		BlockEntity newBe = null;
		if (!blockEntities.containsKey(pos) && state.getBlock() instanceof EntityBlock eb) {
			newBe = eb.newBlockEntity(pos, state);
			if (newBe != null) {
				newBe.setLevel(this);
				blockEntities.put(pos, newBe);
			}
		}

		if (!isClientSide) {
			broadcast(new ClientboundBlockUpdatePacket(pos, state));
			if (newBe != null) broadcast(blockEntityData(pos));
			if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags);
		}
		return true;
	}

	private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
		for (Direction d : Direction.values()) {
			BlockPos np = pos.relative(d);
			BlockState ns = getBlockState(np);
			BlockState updated = ns.updateShape(d.getOpposite(), getBlockState(pos), this, np, pos);
			if (updated == ns) continue;
			if (updated.isAir()) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
			else setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS);
		}
	}

	/**
	 * A packet that, when delivered, hands over the block entity's update packet as it is then, so data loaded into a
	 * new block entity right after its placement (e.g. from the placed item) reaches the client too.
	 */
	private Packet<ClientGamePacketListener> blockEntityData(BlockPos pos) {
		return listener -> {
			BlockEntity be = blockEntities.get(pos);
			Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
			if (packet != null) packet.handle(listener);
		};
	}

	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
		return destroyBlock(pos, dropBlock, null);
	}

	/** Breaks the block at pos: its drops (when asked, on the server) then air. */
	public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
		BlockState state = getBlockState(pos);
		if (state.isAir()) return false;
		if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
		return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	/** On the server: sends the block entity's update packet (if it has one) to every player. */
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
		if (isClientSide) return;
		BlockEntity be = getBlockEntity(pos);
		Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
		if (packet != null) broadcast(packet);
	}

	/** Host: hands a packet to every player's connection; only the server level has any. */
	protected void broadcast(Packet<ClientGamePacketListener> packet) {
	}

	/** Server: tells every player but {@code except} to play the sound; client levels play it themselves. */
	public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public boolean addFreshEntity(Entity entity) {
		entities.add(entity);
		return true;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		List<T> found = new ArrayList<>();
		for (Entity e : entities) {
			if (!e.isRemoved() && type.isInstance(e) && box.contains(e.position())) found.add(type.cast(e));
		}
		return found;
	}

	public List<? extends Player> players() {
		List<Player> found = new ArrayList<>();
		for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) found.add(p);
		return found;
	}

	/** Host: one tick: game and day time advance, block entity tickers run, removed entities leave. */
	public void tick() {
		gameTime++;
		dayTime++;
		for (BlockEntity be : List.copyOf(blockEntities.values())) {
			if (be.isRemoved()) continue;
			BlockState state = be.getBlockState();
			if (state.getBlock() instanceof EntityBlock eb) {
				BlockEntityTicker<BlockEntity> ticker = ticker(eb, state, be);
				if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
			}
		}
		entities.removeIf(Entity::isRemoved);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private BlockEntityTicker<BlockEntity> ticker(EntityBlock block, BlockState state, BlockEntity be) {
		return (BlockEntityTicker<BlockEntity>) block.getTicker(this, state, (BlockEntityType) be.getType());
	}
}
