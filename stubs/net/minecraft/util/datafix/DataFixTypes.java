// Stand-in for Minecraft's DataFixTypes: the data-fix kind a SavedData.Factory names (the mod passes none).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
