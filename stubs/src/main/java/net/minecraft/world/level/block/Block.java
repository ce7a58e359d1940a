// Stand-in for Minecraft's Block: a kind of block, its states, its placement and breaking hooks and its drops.
package net.minecraft.world.level.block;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	/** The neighbours' shapes are already right: skip their updateShape. */
	public static final int UPDATE_KNOWN_SHAPE = 16;
	/** Neighbours destroyed by this change drop nothing. */
	public static final int UPDATE_SUPPRESS_DROPS = 32;
	public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

	private static final Map<Block, Optional<JsonObject>> LOOT_TABLES = new HashMap<>();

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;
	private String descriptionId;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		stateDefinition = builder.create(BlockState::new);
		registerDefaultState(stateDefinition.any());
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return simpleCodec(Block::new);
	}

	/** A shape in sixteenths of a block. */
	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		defaultBlockState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultBlockState;
	}

	/** The state to place, or null to refuse the placement. */
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState();
	}

	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
	}

	/** Called before a player's break removes the block. */
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		return state;
	}

	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
	}

	@Override
	public Item asItem() {
		return Item.byBlock(this);
	}

	public String getDescriptionId() {
		if (descriptionId == null) {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
			descriptionId = "block." + id.getNamespace() + "." + id.getPath();
		}
		return descriptionId;
	}

	/** Spawns the stack as an item entity in the middle of pos (server only). */
	public static void popResource(Level level, BlockPos pos, ItemStack stack) {
		// Minecraft also checks the block-drop game rule and scatters the item by a small random
		// offset; this stub does neither and always puts it at the centre.
		if (level.isClientSide || stack.isEmpty()) return;
		level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
	}

	/**
	 * The breaker and tool are ignored here, while Minecraft passes them into the loot table's
	 * context.
	 */
	public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
		if (level instanceof ServerLevel serverLevel) {
			for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity)) popResource(level, pos, stack);
		}
	}

	/**
	 * The drops of the block's loot table {@code data/<ns>/loot_table/blocks/<path>.json} on the class path. Only the
	 * plain form is read: pools with "rolls" (a number), entries of type minecraft:item with a "name", and the
	 * conditions minecraft:block_state_property (compared with the broken state) and minecraft:survives_explosion
	 * (always true: nothing explodes here). Each roll takes the first entry whose conditions hold.
	 */
	public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
		List<ItemStack> drops = new ArrayList<>();
		JsonObject table = lootTable(state.getBlock()).orElse(null);
		if (table == null || !table.has("pools")) return drops;
		for (JsonElement p : table.getAsJsonArray("pools")) {
			JsonObject pool = p.getAsJsonObject();
			if (!conditionsHold(pool, state)) continue;
			// A rolls value given as an object, such as a uniform range, counts as one roll here,
			// whereas Minecraft draws the count from it.
			int rolls = pool.has("rolls") && pool.get("rolls").isJsonPrimitive() ? pool.get("rolls").getAsInt() : 1;
			for (int r = 0; r < rolls; r++) {
				for (JsonElement e : pool.getAsJsonArray("entries")) {
					JsonObject entry = e.getAsJsonObject();
					// Entry types other than item are skipped and an entry's functions, such as
					// set_count, are not applied, so each drop is a single item, unlike Minecraft.
					if (!"minecraft:item".equals(entry.get("type").getAsString()) || !conditionsHold(entry, state)) continue;
					ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
					if (!stack.isEmpty()) drops.add(stack);
					break;
				}
			}
		}
		return drops;
	}

	private static Optional<JsonObject> lootTable(Block block) {
		return LOOT_TABLES.computeIfAbsent(block, b -> {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
			String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) loader = Block.class.getClassLoader();
			try (InputStream in = loader.getResourceAsStream(path)) {
				if (in == null) return Optional.empty();
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
				}
			} catch (java.io.IOException ex) {
				throw new java.io.UncheckedIOException("Cannot read " + path, ex);
			}
		});
	}

	private static boolean conditionsHold(JsonObject holder, BlockState state) {
		if (!holder.has("conditions")) return true;
		for (JsonElement c : holder.getAsJsonArray("conditions")) {
			JsonObject condition = c.getAsJsonObject();
			// Any other condition type, such as match_tool or random_chance, counts as holding
			// here, while Minecraft tests it.
			if (!"minecraft:block_state_property".equals(condition.get("condition").getAsString())) continue;
			JsonObject wanted = condition.getAsJsonObject("properties");
			for (String name : wanted.keySet()) {
				if (!wanted.get(name).getAsString().equals(valueName(state, name))) return false;
			}
		}
		return true;
	}

	private static String valueName(BlockState state, String propertyName) {
		for (Property<?> p : state.getProperties()) {
			if (p.getName().equals(propertyName)) return state.getValueName(p);
		}
		return null;
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
