// Stand-in for Minecraft's RecipeType: which machine a recipe belongs to (compared by identity).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
	RecipeType<CraftingRecipe> CRAFTING = named("crafting");
	RecipeType<SmeltingRecipe> SMELTING = named("smelting");
	RecipeType<SmokingRecipe> SMOKING = named("smoking");

	private static <T extends Recipe<?>> RecipeType<T> named(String name) {
		return new RecipeType<>() {
			@Override
			public String toString() {
				return name;
			}
		};
	}
}
