/*
 * Block that exists to host a ticking RateControllerBlockEntity. It renders as an ordinary model
 * and emits no redstone signal of its own. Its codec rebuilds it from block properties alone.
 */
package ru.fenlatia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class RateControllerBlock extends BaseEntityBlock {
    public static final MapCodec<RateControllerBlock> CODEC = simpleCodec(RateControllerBlock::new);

    public RateControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<RateControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A constant 0 means this block never powers its neighbours, even while its block entity
        // reads their signal.
        return 0;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RateControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type is
        // RATE_CONTROLLER_ENTITY. This ticker is handed out on both sides, and tick returns early
        // on the client.
        return createTickerHelper(type, MortgageContent.RATE_CONTROLLER_ENTITY.get(), RateControllerBlockEntity::tick);
    }
}
