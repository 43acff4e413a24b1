// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host use, with their tags.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    /**
     * Each block gets only the tags listed here, while Minecraft's data packs give most of them
     * more, such as the mineable tags.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_ICE = register("blue_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    /**
     * Moss block gets no tag here, though Minecraft puts it in the dirt tag.
     */
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUD = register("mud", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block MYCELIUM = register("mycelium", new Block(BlockBehaviour.Properties.of()), BlockTags.DIRT);
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of()), BlockTags.BASE_STONE_NETHER);
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block BARREL = register("barrel", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_BED = register("gray_bed", new BedBlock(BlockBehaviour.Properties.of()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block LANTERN = register("lantern", new LanternBlock(BlockBehaviour.Properties.of()));

    static {
        register("oak_log", new Block(BlockBehaviour.Properties.of()), BlockTags.LOGS);
        register("oak_planks", new Block(BlockBehaviour.Properties.of()));
        register("crafting_table", new Block(BlockBehaviour.Properties.of()));
    }

    private Blocks() {
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        block.tags().addAll(java.util.List.of(tags));
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
