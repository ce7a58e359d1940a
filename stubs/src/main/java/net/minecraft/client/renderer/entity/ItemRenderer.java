// Stand-in for Minecraft's ItemRenderer: draws nothing itself, but hands an item with its own item renderer to it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Only items with a custom renderer are drawn, unlike Minecraft, which also draws baked models;
 * level and seed are ignored.
 */
public class ItemRenderer {
	public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
			PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
		if (stack.isEmpty()) return;
		BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
		if (renderer != null) renderer.renderByItem(stack, context, pose, buffers, packedLight, packedOverlay);
	}
}
