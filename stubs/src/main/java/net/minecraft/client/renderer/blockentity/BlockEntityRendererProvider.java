// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer once the client is ready.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
	BlockEntityRenderer<T> create(Context context);

	/** What a renderer may take from the client when it is built; the stand-in offers nothing more. */
	class Context {
	}
}
