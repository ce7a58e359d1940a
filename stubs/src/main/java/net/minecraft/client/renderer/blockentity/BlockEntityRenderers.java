// Stand-in for Minecraft's BlockEntityRenderers: the registered renderer provider per block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
	private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

	public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
			BlockEntityRendererProvider<T> provider) {
		PROVIDERS.put(type, provider);
	}

	/** Host: a new renderer for the type, or null when none is registered. */
	static BlockEntityRenderer<?> create(BlockEntityType<?> type, BlockEntityRendererProvider.Context context) {
		BlockEntityRendererProvider<?> provider = PROVIDERS.get(type);
		return provider == null ? null : provider.create(context);
	}
}
