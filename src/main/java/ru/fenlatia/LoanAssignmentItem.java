/*
 * Item that, used on a Create Blaze Burner, stores the boolean mode it was built with in
 * BlazeBurnerAssignmentData for that block position. On the server it ignores a position that
 * already holds the same mode. Otherwise it records the mode, sets the burner's goggles flag and
 * sends a block update so clients see the change. It then uses up one item unless the player is in
 * creative mode, and reports which mode was set.
 */
package ru.fenlatia;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public final class LoanAssignmentItem extends Item {
    /**
     * True gives the player_set message and false the server_set one.
     */
    private final boolean peerLendingMode;

    public LoanAssignmentItem(boolean peerLendingMode) {
        super(new Properties());
        this.peerLendingMode = peerLendingMode;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockState(context.getClickedPos()).getBlock()
                instanceof BlazeBurnerBlock)) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            // The client reports success without touching any data; the server side does the work.
            return InteractionResult.SUCCESS;
        }

        BlockPos position = context.getClickedPos();
        BlazeBurnerAssignmentData data = BlazeBurnerAssignmentData.get(level);
        Boolean currentMode = data.get(position);
        // Repeating the same mode keeps the item and only sends a message; an unset or different
        // mode falls through and is overwritten.
        if (currentMode != null && currentMode == peerLendingMode) {
            if (context.getPlayer() != null) {
                context.getPlayer().sendSystemMessage(Component.translatable("mortgage.assignment.already_set"));
            }
            return InteractionResult.CONSUME;
        }

        data.assign(position, peerLendingMode);
        if (level.getBlockEntity(position) instanceof BlazeBurnerBlockEntity burner) {
            burner.goggles = true;
            burner.setChanged();
            level.sendBlockUpdated(position, level.getBlockState(position), level.getBlockState(position), Block.UPDATE_ALL);
        }
        if (context.getPlayer() != null) {
            if (!context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            context.getPlayer().sendSystemMessage(Component.translatable(peerLendingMode
                    ? "mortgage.assignment.player_set"
                    : "mortgage.assignment.server_set"));
        }
        return InteractionResult.CONSUME;
    }
}
