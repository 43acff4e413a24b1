/*
 * Defines a single-stack item that, when used on the server, reads the player's credit score, the
 * configured score limit, the remaining ban days for the current day and the loan history, then
 * opens the credit history menu. The server-side menu receives these values directly. The buffer
 * callback writes the same values so the client-side menu constructor can read them back in
 * matching order.
 */
package ru.fenlatia;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Opens the player's credit history screen on use. */
public final class CreditHistoryTabletItem extends Item {
    public CreditHistoryTabletItem() {
        super(new Properties().stacksTo(1));
    }
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the menu; on the client the method just reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            LoanSavedData data = LoanSavedData.get(serverPlayer.getServer());
            int score = data.getCreditScore(serverPlayer.getUUID());
            int limit = MortgageConfig.CREDIT_SCORE_LIMIT.get();
            long currentDay = MortgageCommands.currentDay(serverPlayer.getServer());
            long banDays = data.creditBanDaysRemaining(serverPlayer.getUUID(), currentDay);
            List<LoanHistoryEntry> history = data.history(serverPlayer.getUUID());
            serverPlayer.openMenu(new SimpleMenuProvider((containerId, inventory, menuPlayer)
                    -> new CreditHistoryTabletMenu(containerId, inventory, history, score, limit, banDays),
                    Component.translatable("mortgage.credit.history_title")), buffer -> {
                // This write order (score, limit, ban days, count, then six fields per entry) must
                // match the read order in CreditHistoryTabletMenu's buffer constructor, or the
                // client misreads every following field.
                buffer.writeVarInt(score);
                buffer.writeVarInt(limit);
                buffer.writeLong(banDays);
                buffer.writeVarInt(history.size());
                for (LoanHistoryEntry entry : history) {
                    // Only six entry fields are sent; the client menu fills the one not sent with
                    // zero.
                    buffer.writeLong(entry.principal()).writeLong(entry.interest())
                            .writeVarInt(entry.paymentCount()).writeVarInt(entry.termDays())
                            .writeLong(entry.paidAfterDays()).writeLong(entry.overdueDays());
                }
            });
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
