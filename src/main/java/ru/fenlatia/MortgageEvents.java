/*
 * Server-side game event handlers. They block use and breaking of blocks that LoanSavedData marks
 * as prison structure. An empty hand right-clicking a Blaze Burner recorded in
 * BlazeBurnerAssignmentData opens a loan terminal, and breaking that burner clears the record.
 * Every 20 ticks the tick handler records the rate and runs per-player upkeep. It also walks every
 * loan to accrue interest, send reminders, watch bank balances for auto-repayment and run
 * collection, then settles the gathered closed loans after the loop. Login and death-respawn
 * handlers restore the health penalty for players who are not jailed.
 */
package ru.fenlatia;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "mortgage")
public final class MortgageEvents {
    private MortgageEvents() {
    }

    @SubscribeEvent
    public static void interactWithAssignedBurner(PlayerInteractEvent.RightClickBlock event) {
        // The prison check comes first and ignores the held item, so no item lets a player use a
        // prison block. Cancelling with FAIL suppresses both the block and the item interaction.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getLevel() instanceof ServerLevel level
                && LoanSavedData.get(player.getServer()).isPrisonStructure(level, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // The pattern variables are matched again because the earlier bindings only live inside
        // the first if. Clicks with an item in hand fall through to the burner's normal handling.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)
                || !event.getItemStack().isEmpty()) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!(level.getBlockState(pos).getBlock() instanceof BlazeBurnerBlock)) {
            return;
        }
        // Null means the burner has no assignment. Otherwise the boolean picks both the menu flag
        // and the title key.
        Boolean peerLendingMode = BlazeBurnerAssignmentData.get(level).get(pos);
        if (peerLendingMode == null) {
            return;
        }

        // On the server the menu is built straight from level and pos; no buffer is involved in
        // this path.
        MenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new LoanTerminalMenu(
                        containerId,
                        inventory,
                        level,
                        pos,
                        peerLendingMode
                ),
                Component.translatable(
                        peerLendingMode ? "mortgage.peer_terminal.title" : "mortgage.terminal.title"
                ).withStyle(ChatFormatting.BOLD)
        );
        player.openMenu(provider);
        // Cancelling with SUCCESS keeps vanilla burner interaction from also running and reports
        // the click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void removeBurnerAssignment(BlockEvent.BreakEvent event) {
        // The getServer null check guards the LoanSavedData lookup before the prison test cancels
        // the break.
        if (event.getPlayer().getServer() != null
                && event.getLevel() instanceof ServerLevel level
                && LoanSavedData.get(event.getPlayer().getServer()).isPrisonStructure(level, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        // BreakEvent fires before the block is removed, so the state still shows the burner and
        // the assignment can be cleared.
        if (event.getLevel() instanceof ServerLevel level
                && level.getBlockState(event.getPos()).getBlock() instanceof BlazeBurnerBlock) {
            BlazeBurnerAssignmentData.get(level).remove(event.getPos());
        }
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // The handler passes only when the tick count is a multiple of 20 (0, 20, 40...), so
        // everything below runs once per second of ticks at the normal rate.
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }

        // The day is read once so every player and loan in this pass works against the same day.
        long day = MortgageCommands.currentDay(event.getServer());
        LoanSavedData data = LoanSavedData.get(event.getServer());
        MortgageRateData.get(event.getServer()).recordMinuteRate(event.getServer().overworld().getDayTime());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            data.deliverPendingMedals(player);
            data.enforcePermanentHalfHeartCap(player);
            data.enforcePrison(player, day);
            // takePendingJail clears the queued jailing. If incarcerate fails, the player is
            // queued again, so the next pass retries.
            if (data.takePendingJail(player.getUUID()) && !data.incarcerate(player, day)) {
                data.queuePendingJail(player.getUUID());
            }
        }
        // Loans to close are gathered here and handled after the loop, which avoids changing
        // data.all() while it is being walked.
        List<Loan> closedLoans = new ArrayList<>();
        for (Loan loan : data.all()) {
            if (loan.isClosed()) {
                closedLoans.add(loan);
                continue;
            }
            // Data is marked dirty only when accrual actually moved lastAccruedDay, so repeated
            // passes within one day do not mark it.
            long previousAccrualDay = loan.lastAccruedDay();
            loan.accrueTo(day);
            if (loan.lastAccruedDay() != previousAccrualDay) {
                data.setDirty();
            }
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(loan.borrower());
            // markPaymentReminderSent changes loan state when it returns true, which is why
            // setDirty follows the message.
            if (player != null && loan.markPaymentReminderSent(day)) {
                // Both counts are clamped at zero. For example, due day 10 on day 12 shows 0 days,
                // not -2.
                long remainingDays = Math.max(0L, loan.dueGameDay() - day);
                int remainingPayments = Math.max(0, loan.paymentCount() - loan.completedPayments());
                player.sendSystemMessage(Component.translatable(
                        "mortgage.message.payment_day_reminder",
                        loan.total(),
                        remainingDays,
                        remainingPayments,
                        loan.nextPaymentAmount()
                ));
                data.setDirty();
            }
            if (player != null && loan.markOverdueNotificationSent(day)) {
                player.sendSystemMessage(Component.translatable("mortgage.message.overdue", loan.total()));
                data.setDirty();
            }
            // The old balance is captured before observeBankBalance so that a changed observation
            // can be persisted. fundsAppeared is that method's own verdict.
            long previousBankBalance = loan.lastObservedBankBalance();
            long bankBalance = NumismaticsCurrency.count(loan.paymentAccount(), loan.borrower());
            boolean fundsAppeared = loan.observeBankBalance(bankBalance);
            if (previousBankBalance != loan.lastObservedBankBalance()) {
                data.setDirty();
            }
            long debt = loan.total();
            // Short-circuit order means money moves only when auto-repayment is on, new funds
            // appeared and the balance covers the whole debt. The loan is then queued only if
            // exactly debt was settled. For example, with debt 500 and balance 600, the loan
            // closes only if settleLoanPayment returns 500.
            if (MortgageConfig.AUTO_REPAYMENT.get()
                    && fundsAppeared
                    && bankBalance >= debt
                    && NumismaticsCurrency.settleLoanPayment(loan, debt) == debt) {
                data.setDirty();
                // The loan is queued whether or not isClosed now holds. The final loop closes it
                // if closed, or removes the borrower's loan otherwise.
                closedLoans.add(loan);
                if (player != null) {
                    player.sendSystemMessage(Component.translatable("mortgage.message.auto_repaid"));
                }
            }
            // Collection needs the borrower online and a positive total.
            if (player != null && loan.total() > 0L) {
                long elapsedCollectionDays = loan.collectionDaysDue(day);
                if (elapsedCollectionDays > 0L) {
                    // Marking through today before collecting means the next pass sees no elapsed
                    // days for the same period.
                    loan.markCollectionThrough(day);
                    DebtCollection.collect(loan, player, data, elapsedCollectionDays);
                    data.setDirty();
                    if (loan.isClosed()) closedLoans.add(loan);
                }
            }
        }
        // Closed loans are recorded through closeLoan with the current day. Any other queued loan
        // is dropped by borrower id.
        for (Loan loan : closedLoans) {
            if (loan.isClosed()) {
                data.closeLoan(loan, day);
            } else {
                data.remove(loan.borrower());
            }
        }

        // Open terminal screens are refreshed only after every loan has been updated, so they show
        // the rate from this pass.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof LoanTerminalMenu menu) {
                menu.updateRateDisplay(player);
            }
        }
    }

    @SubscribeEvent
    public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LoanSavedData data = LoanSavedData.get(player.getServer());
            // Jailed players keep their penalty. The steps below repeat the tick's medal, prison
            // and pending-jail work, so it takes effect at login instead of on the next 20-tick
            // pass.
            if (!data.isJailed(player.getUUID())) {
                data.restoreHealthPenalty(player);
            }
            long day = MortgageCommands.currentDay(player.getServer());
            data.deliverPendingMedals(player);
            data.enforcePrison(player, day);
            if (data.takePendingJail(player.getUUID()) && !data.incarcerate(player, day)) {
                data.queuePendingJail(player.getUUID());
            }
            // The notification is consumed, so each stored loan attempt is reported only once.
            if (data.consumeLoanAttemptNotification(player.getUUID())) {
                player.sendSystemMessage(Component.translatable("mortgage.security.loan_attempt"));
            }
        }
    }

    @SubscribeEvent
    public static void playerCloned(PlayerEvent.Clone event) {
        // isWasDeath excludes clones made on returning from the End, so only respawns after death
        // reapply the health penalty.
        if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer player) {
            LoanSavedData data = LoanSavedData.get(player.getServer());
            if (!data.isJailed(player.getUUID())) {
                data.restoreHealthPenalty(player);
            }
        }
    }
}
