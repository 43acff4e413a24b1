// Stand-in for Minecraft's DimensionDataStorage: SavedData cached by name and kept as <name>.dat in a folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            try {
                CompoundTag tag = NbtIo.read(dataFolder.resolve(name + ".dat"));
                data = tag == null ? factory.constructor().get() : factory.deserializer().apply(tag, null);
            } catch (IOException exception) {
                // A read failure throws here, while Minecraft's storage logs it and starts fresh
                // data.
                throw new UncheckedIOException("Could not read saved data " + name, exception);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        try {
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                SavedData data = entry.getValue();
                if (data.isDirty()) {
                    Files.createDirectories(dataFolder);
                    // Writes the bare saved tag, while Minecraft's wraps it under a data key with
                    // a data version.
                    NbtIo.write(data.save(new CompoundTag(), null), dataFolder.resolve(entry.getKey() + ".dat"));
                    data.setDirty(false);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not write saved data to " + dataFolder, exception);
        }
    }
}
