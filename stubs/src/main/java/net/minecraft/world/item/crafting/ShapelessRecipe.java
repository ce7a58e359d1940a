// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe whose ingredients may lie anywhere on the grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements CraftingRecipe {
	private final NonNullList<Ingredient> ingredients;
	private final ItemStack result;

	public ShapelessRecipe(NonNullList<Ingredient> ingredients, ItemStack result) {
		this.ingredients = ingredients;
		this.result = result;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		return ingredients;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}
}
