/*
 * Using the block opens the pawnshop menu: the client side only reports success, while the server
 * opens a PawnshopMenu bound to the clicked position and sends that position as the open-menu
 * extra data.
 */
package ru.fenlatia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class PawnshopBlock extends Block {

    public PawnshopBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            // The client answers SUCCESS straight away so the hand swings, and only the server
            // opens the menu.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The position goes into both the server menu and the buffer sent to the client, so
            // the client's menu refers to the same block; a player that is not a ServerPlayer
            // falls through to PASS.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, ignored) -> new PawnshopMenu(containerId, inventory, pos),
                    Component.translatable("mortgage.pawnshop.title")
            ), buffer -> buffer.writeBlockPos(pos));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
