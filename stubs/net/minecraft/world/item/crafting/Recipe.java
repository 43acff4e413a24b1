// Stand-in for Minecraft's Recipe, reduced to a crafting recipe's ingredients and result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public record Recipe<T>(RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
    public RecipeType<?> getType() {
        return type;
    }

    public boolean isSpecial() {
        return false;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }
}
