// Stand-in for Minecraft's RecipeManager: the loaded recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

public final class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public void add(RecipeHolder<?> recipe) {
        recipes.add(recipe);
    }

    public List<RecipeHolder<?>> getRecipes() {
        return recipes;
    }
}
