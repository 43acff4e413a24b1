// Stand-in for FML's ModConfig: one mod's config file of a given type, loaded by the host.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type { SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** Called by the host at server start with {@code <world>/serverconfig}. */
    public void load(Path serverConfigDir) {
        try {
            Files.createDirectories(serverConfigDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        spec.load(serverConfigDir.resolve(getFileName()));
    }
}
