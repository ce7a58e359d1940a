// Stand-in for Minecraft's ServerPlayerGameMode: a player's item use, block use and block breaking on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
	protected final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	/** Right click in the air: the item's use; the stack it hands back stays in the hand. */
	public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		if (stack.isEmpty() || player.isSpectator()) return InteractionResult.PASS;
		int count = stack.getCount();
		InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
		ItemStack after = result.getObject();
		if (after != stack || after.getCount() != count) player.setItemInHand(hand, after);
		return result.getResult();
	}

	/**
	 * Right click on a block: the block's own use (skipped while sneaking with something in hand), then the
	 * held item's use on the block (a block item places its block).
	 */
	public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		if (player.isSpectator()) return InteractionResult.PASS;
		BlockState state = level.getBlockState(hit.getBlockPos());
		boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
		if (!(player.isShiftKeyDown() && holding)) {
			InteractionResult result = state.useWithoutItem(level, player, hit);
			if (result.consumesAction()) return result;
		}
		if (stack.isEmpty()) return InteractionResult.PASS;
		return stack.useOn(new UseOnContext(player, hand, hit));
	}

	/** Breaks the block as the player; drops come only outside creative. */
	public boolean destroyBlock(BlockPos pos) {
		Level level = player.level();
		BlockState state = level.getBlockState(pos);
		if (state.isAir() || player.isSpectator()) return false;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
		boolean removed = level.removeBlock(pos, false);
		if (removed && !player.isCreative()) {
			Block.dropResources(broken, level, pos, blockEntity, player, player.getMainHandItem().copy());
		}
		return removed;
	}
}
