// Stand-in for Minecraft's Tag: the common type of NBT values that can go into a ListTag or under a name.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
