// Stand-in for Minecraft's BlockEntityRenderDispatcher: finds each block entity's renderer and calls it.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
	private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

	/** The renderer for the block entity's type, built on first use; null when none is registered. */
	@SuppressWarnings("unchecked")
	public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
		BlockEntityType<?> type = blockEntity.getType();
		BlockEntityRenderer<?> renderer = renderers.get(type);
		if (renderer == null) {
			renderer = BlockEntityRenderers.create(type, new BlockEntityRendererProvider.Context());
			if (renderer != null) renderers.put(type, renderer);
		}
		return (BlockEntityRenderer<E>) renderer;
	}

	/** Host: one frame of the block entity, lit by the light at its position. */
	public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
		BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
		if (renderer == null || blockEntity.getLevel() == null) return;
		int light = LevelRenderer.getLightColor(blockEntity.getLevel(), blockEntity.getBlockPos());
		renderer.render(blockEntity, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
	}
}
