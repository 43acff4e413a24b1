// Stand-in for Create's BlazeBurnerBlockEntity: whether the blaze wears goggles.
package com.simibubi.create.content.processing.burner;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerBlockEntity extends BlockEntity {
    public boolean goggles;

    public BlazeBurnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlazeBurnerBlock.TYPE, pos, state);
    }
}
