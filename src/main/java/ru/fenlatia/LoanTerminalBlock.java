/*
 * Block that opens a loan terminal menu on the server when a player uses it with an empty hand. A
 * per-instance flag picks peer-lending mode, which is passed to the menu and picks the title key.
 */
package ru.fenlatia;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class LoanTerminalBlock extends Block {

    private final boolean peerLendingMode;

    public LoanTerminalBlock(BlockBehaviour.Properties properties) {
        // Defaults to the standard terminal, with peer lending off.
        this(properties, false);
    }

    public LoanTerminalBlock(BlockBehaviour.Properties properties, boolean peerLendingMode) {
        super(properties);
        this.peerLendingMode = peerLendingMode;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            // On the client it only reports success, so the hand swings while the server opens the
            // menu.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // A fresh menu is built for each opening, bound to this block's level and position.
            MenuProvider provider = new SimpleMenuProvider(
                    (containerId, inventory, ignored) -> new LoanTerminalMenu(containerId, inventory, level, pos, peerLendingMode),
                    Component.translatable(peerLendingMode ? "mortgage.peer_terminal.title" : "mortgage.terminal.title").withStyle(ChatFormatting.BOLD)
            );
            serverPlayer.openMenu(provider);
            return InteractionResult.CONSUME;
        }
        // Reached only on the server for a player that is not a ServerPlayer; the use falls
        // through unhandled.
        return InteractionResult.PASS;
    }
}
