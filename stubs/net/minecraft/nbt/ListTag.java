// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Takes tags of mixed types, unlike Minecraft's ListTag, which throws when the types differ.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
}
