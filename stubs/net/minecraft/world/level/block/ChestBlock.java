// Stand-in for Minecraft's ChestBlock: a facing chest holding a ChestBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends BaseEntityBlock {
    public static final Property<Direction> FACING = BedBlock.FACING;
    private static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);

    public ChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<ChestBlock> codec() {
        return CODEC;
    }

    /**
     * getTicker is not overridden and gives null, unlike Minecraft's chest, which ticks its lid
     * client-side.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
