// Stand-in for Minecraft's SmokingRecipe: a cooking recipe for the smoker.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmokingRecipe extends AbstractCookingRecipe {
	public SmokingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) {
		super(RecipeType.SMOKING, ingredient, result, cookingTime);
	}
}
