// Stand-in for Minecraft's SingleRecipeInput: one stack (a furnace's input).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
}
