/*
 * Single-stack item that, on the server, brings the player's loan up to date and opens
 * LoanTabletMenu with it. A fully repaid loan is closed through LoanSavedData and shown as no
 * loan. An open loan is accrued to the current day, and the saved data is marked dirty only if
 * accrual moved its last accrued day. The remaining credit-ban days are computed once and passed
 * along with the loan.
 */
package ru.fenlatia;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class LoanTabletItem extends Item {
    public LoanTabletItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            LoanSavedData loans = LoanSavedData.get(serverPlayer.getServer());
            Loan loan = loans.get(serverPlayer.getUUID());
            long currentDay = MortgageCommands.currentDay(serverPlayer.getServer());
            if (loan != null) {
                if (loan.isClosed()) {
                    loans.closeLoan(loan, currentDay);
                    loan = null;
                } else {
                    long lastAccruedDay = loan.lastAccruedDay();
                    loan.accrueTo(currentDay);
                    if (loan.lastAccruedDay() != lastAccruedDay) {
                        loans.setDirty();
                    }
                }
            }
            // Copied to an effectively final local because the menu lambda cannot capture the
            // reassigned loan variable.
            Loan syncedLoan = loan;

            long creditBanDaysRemaining = loans.creditBanDaysRemaining(serverPlayer.getUUID(), currentDay);
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new LoanTabletMenu(containerId, inventory,
                            syncedLoan, currentDay, creditBanDaysRemaining),
                    Component.translatable("mortgage.tablet.title")));
        }
        // The client skips all loan work; sidedSuccess gives success on the client and a consume
        // result on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
