// Stand-in for Minecraft's BlockItem: an item that places its block, carrying block-entity data along.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return place(new BlockPlaceContext(context));
	}

	/**
	 * Unlike Minecraft's place, this plays no placement sound, emits no game event and copies none
	 * of the stack's other components onto the placed block entity.
	 */
	public InteractionResult place(BlockPlaceContext context) {
		if (!context.canPlace()) return InteractionResult.FAIL;
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		BlockState state = block.getStateForPlacement(context);
		if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
		if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
		Player player = context.getPlayer();
		ItemStack stack = context.getItemInHand();
		BlockState placed = level.getBlockState(pos);
		if (placed.is(block)) {
			loadBlockEntityData(level, pos, placed, stack);
			block.setPlacedBy(level, pos, placed, player, stack);
		}
		if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/** Copies the stack's block-entity data (when it names this block entity's type) into the placed one. */
	private static void loadBlockEntityData(Level level, BlockPos pos, BlockState state, ItemStack stack) {
		// Minecraft also refuses this copy for block entity types that only operators may set,
		// unless the player is an operator; nothing here checks that.
		CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		if (data == null || level.isClientSide) return;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity == null) return;
		CompoundTag tag = data.copyTag();
		ResourceLocation type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
		if (type == null || !type.toString().equals(tag.getString("id"))) return;
		CompoundTag merged = blockEntity.saveWithoutMetadata(level.registryAccess());
		for (String key : tag.getAllKeys()) {
			if (!key.equals("id")) merged.put(key, tag.get(key));
		}
		blockEntity.loadWithComponents(merged, level.registryAccess());
		blockEntity.setChanged();
		level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
	}

	/** Stores block-entity data on the stack, tagged with the type's id (empty data removes it). */
	public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, CompoundTag tag) {
		CompoundTag data = tag.copy();
		data.remove("id");
		if (data.getAllKeys().isEmpty()) {
			stack.remove(DataComponents.BLOCK_ENTITY_DATA);
		} else {
			data.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
			stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
		block.appendHoverText(stack, context, lines, flag);
	}
}
