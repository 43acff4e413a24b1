// Stand-in for Minecraft's BlockTags: the block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = tag("base_stone_nether");
    public static final TagKey<Block> DIRT = tag("dirt");
    public static final TagKey<Block> SAND = tag("sand");
    public static final TagKey<Block> LOGS = tag("logs");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String path) {
        return new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
