// Stand-in for Minecraft's Items: air, a block item for each vanilla block, and plain items of every rarity.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    static {
        register("stick", new Item(new Item.Properties()));
        register("diamond", new Item(new Item.Properties()));
        register("diamond_sword", new Item(new Item.Properties().stacksTo(1)));
        register("iron_ingot", new Item(new Item.Properties()));
        register("gold_ingot", new Item(new Item.Properties()));
        register("bread", new Item(new Item.Properties()));
        register("torch", new Item(new Item.Properties()));
        register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
        register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
        register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)));
        register("nether_star", new Item(new Item.Properties().rarity(Rarity.RARE)));
        register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC)));
        register("dragon_egg", new Item(new Item.Properties().rarity(Rarity.EPIC)));
        Block air = Blocks.AIR;
        // Every block item here gets default properties, so all stack to 64 at common rarity,
        // unlike Minecraft, where beds, for example, stack to 1.
        for (var entry : BuiltInRegistries.BLOCK.entries().entrySet()) {
            if (entry.getValue() != air && entry.getKey().getNamespace().equals("minecraft")) {
                BuiltInRegistries.ITEM.register(entry.getKey(), new BlockItem(entry.getValue(), new Item.Properties()));
            }
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
    }
}
