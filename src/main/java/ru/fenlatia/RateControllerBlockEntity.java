/*
 * On every server tick, passes the strongest redstone signal reaching the block, along with the
 * current game time, to the server-wide MortgageRateData.
 */
package ru.fenlatia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RateControllerBlockEntity extends BlockEntity {
    public RateControllerBlockEntity(BlockPos pos, BlockState state) {
        super(MortgageContent.RATE_CONTROLLER_ENTITY.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RateControllerBlockEntity blockEntity) {
        // Client copies of the block entity tick too, but only the server level may update the
        // shared rate data.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        int strength = level.getBestNeighborSignal(pos);
        MortgageRateData rates = MortgageRateData.get(serverLevel.getServer());
        rates.updateFromRedstone(level.getGameTime(), strength);
    }
}
