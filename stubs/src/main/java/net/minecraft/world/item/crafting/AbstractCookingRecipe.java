// Stand-in for Minecraft's AbstractCookingRecipe: one input cooked into a result over some ticks.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
	private final RecipeType<?> type;
	private final Ingredient ingredient;
	private final ItemStack result;
	private final int cookingTime;

	protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result, int cookingTime) {
		this.type = type;
		this.ingredient = ingredient;
		this.result = result;
		this.cookingTime = cookingTime;
	}

	public int getCookingTime() {
		return cookingTime;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		NonNullList<Ingredient> list = NonNullList.create();
		list.add(ingredient);
		return list;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return result;
	}

	@Override
	public RecipeType<?> getType() {
		return type;
	}
}
