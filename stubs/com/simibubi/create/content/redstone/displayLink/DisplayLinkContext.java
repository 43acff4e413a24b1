// Stand-in for Create's DisplayLinkContext: the level and source position a display link reads.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record DisplayLinkContext(Level level, BlockPos sourcePos) {
}
