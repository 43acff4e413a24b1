// Stand-in for Minecraft's ServerLevel: a dimension of the server with its saved data, block entity ticks and saved blocks.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final Path folder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false, server);
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * Always 0, 64, 0 here; Minecraft reads the spawn from the level's saved data.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    public void setSignal(BlockPos pos, int strength) {
        signals.put(pos, strength);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            BlockEntityTicker ticker = ((EntityBlock) state.getBlock()).getTicker(this, state, blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Host: writes blocks, their properties, container contents and signals to blocks.dat, then the saved data. */
    public void save() {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Pos", entry.getKey().asLong());
            tag.putString("Block", BuiltInRegistries.BLOCK.getKey(entry.getValue().getBlock()).toString());
            entry.getValue().values().forEach((property, value) -> tag.putString("P:" + property.name(), value.toString()));
            if (getBlockEntity(entry.getKey()) instanceof Container container) {
                tag.put("Items", MinecraftServer.saveItems(container));
            }
            tag.putInt("Signal", signals.getOrDefault(entry.getKey(), 0));
            list.add(tag);
        }
        signals.forEach((pos, strength) -> {
            if (!blocks.containsKey(pos)) {
                CompoundTag tag = new CompoundTag();
                tag.putLong("Pos", pos.asLong());
                tag.putInt("Signal", strength);
                list.add(tag);
            }
        });
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        try {
            Files.createDirectories(folder);
            NbtIo.write(root, folder.resolve("blocks.dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        dataStorage.save();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load() {
        try {
            CompoundTag root = NbtIo.read(folder.resolve("blocks.dat"));
            if (root == null) {
                return;
            }
            for (Tag item : root.getList("Blocks", Tag.TAG_COMPOUND)) {
                CompoundTag tag = (CompoundTag) item;
                BlockPos pos = BlockPos.of(tag.getLong("Pos"));
                if (tag.contains("Block")) {
                    BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Block"))).defaultBlockState();
                    // Only the listed properties come back on load, though save writes every
                    // property; Minecraft restores the whole state.
                    for (Property property : PROPERTIES) {
                        if (tag.contains("P:" + property.name())) {
                            state = state.setValue(property, property.parse(tag.getString("P:" + property.name())));
                        }
                    }
                    setBlock(pos, state, Block.UPDATE_ALL);
                    if (getBlockEntity(pos) instanceof Container container) {
                        MinecraftServer.loadItems(container, tag.getList("Items", Tag.TAG_COMPOUND));
                    }
                }
                if (tag.getInt("Signal") > 0) {
                    signals.put(pos, tag.getInt("Signal"));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static final Property<?>[] PROPERTIES = {
        net.minecraft.world.level.block.BedBlock.FACING, net.minecraft.world.level.block.BedBlock.PART,
        net.minecraft.world.level.block.LanternBlock.HANGING
    };
}
