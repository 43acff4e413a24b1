// Stand-in for Minecraft's RecipeType.
package net.minecraft.world.item.crafting;

public record RecipeType<T>(String name) {
    public static final RecipeType<Recipe<?>> CRAFTING = new RecipeType<>("crafting");
}
