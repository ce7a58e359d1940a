// Stand-in for Minecraft's RecipeManager: the level's recipes by id (the stand-in loads none).
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
	private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

	public Collection<RecipeHolder<?>> getRecipes() {
		return byId.values();
	}

	public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
		return Optional.ofNullable(byId.get(id));
	}
}
