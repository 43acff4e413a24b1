// Stand-in for Create's BlazeBurnerBlock: a block carrying a BlazeBurnerBlockEntity.
package com.simibubi.create.content.processing.burner;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerBlock extends BaseEntityBlock {
    private static final MapCodec<BlazeBurnerBlock> CODEC = simpleCodec(BlazeBurnerBlock::new);
    public static final BlockEntityType<BlazeBurnerBlockEntity> TYPE = BlockEntityType.Builder.of(BlazeBurnerBlockEntity::new).build(null);

    public BlazeBurnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<BlazeBurnerBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BlazeBurnerBlockEntity(pos, state);
    }
}
