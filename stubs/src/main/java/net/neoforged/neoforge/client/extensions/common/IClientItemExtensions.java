// Stand-in for NeoForge's IClientItemExtensions: client rendering hooks for an item, such as its own item renderer.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
	IClientItemExtensions DEFAULT = new IClientItemExtensions() {
	};

	/** The extension registered for the item, or DEFAULT. */
	static IClientItemExtensions of(Item item) {
		return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, DEFAULT);
	}

	/** The item's own renderer; null for an item drawn from its model alone. */
	default BlockEntityWithoutLevelRenderer getCustomRenderer() {
		return null;
	}
}
