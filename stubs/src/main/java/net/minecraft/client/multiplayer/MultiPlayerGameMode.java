// Stand-in for Minecraft's MultiPlayerGameMode: the client side of using items and blocks and clicking slots; the server decides.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
	private final Minecraft minecraft;
	private final ClientPacketListener connection;

	public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
		this.minecraft = minecraft;
		this.connection = connection;
	}

	/** Uses the block (unless sneaking), then asks the server to do the same; a held block item is placed there. */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		InteractionResult result = InteractionResult.PASS;
		if (!player.isShiftKeyDown())
			result = minecraft.level.getBlockState(hit.getBlockPos()).useWithoutItem(minecraft.level, player, hit);
		connection.send(new ServerboundUseItemOnPacket(hand, hit));
		if (result.consumesAction()) return result;
		return player.getItemInHand(hand).getItem() instanceof BlockItem ? InteractionResult.SUCCESS : result;
	}

	/** Uses the held item on the client level and asks the server to do the same. */
	public InteractionResult useItem(Player player, InteractionHand hand) {
		connection.send(new ServerboundUseItemPacket(hand));
		ItemStack stack = player.getItemInHand(hand);
		return stack.use(minecraft.level, player, hand).getResult();
	}

	/** Applies a slot click to the client's menu and sends it to the server. */
	public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId != containerId) return;
		menu.clicked(slotId, button, type, player);
		connection.send(new ServerboundContainerClickPacket(containerId, slotId, button, type));
	}

	/** Asks the server to break the block. */
	public boolean destroyBlock(BlockPos pos) {
		connection.send(new ServerboundPlayerActionPacket(pos, Direction.UP));
		return true;
	}
}
