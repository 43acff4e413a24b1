/*
 * Using the item on the server asks the server's LoanSavedData to restore a debt heart. If the
 * restore is refused, the use fails and the stack is kept; if it is granted, one item is spent
 * unless the player has instant build.
 */
package ru.fenlatia;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The medal for an excellent credit score; using it restores one heart lost to debt collection or prison. */
public final class ClientDistinctionItem extends Item {
    public ClientDistinctionItem() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LoanSavedData.get(serverPlayer.getServer()).restoreDebtHeart(serverPlayer)) {
                return InteractionResultHolder.fail(stack);
            }
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // The client skips the check and reports success at once, so the hand swings there, while
        // sidedSuccess gives a consume result on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
