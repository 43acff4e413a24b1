// Stand-in for Minecraft's ResourceKey: the id of a registry or of a level.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(String namespace, String path) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
