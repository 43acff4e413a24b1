/*
 * Registers the /mortgage command tree when commands are registered and implements each
 * subcommand's handler against the persisted loan store, the rate store and the currency bridge.
 * Admin subcommands (create, cancel, clearhistory, score, release, rate) need permission level 2,
 * while pay, request, requests, approve and reject act for the calling player. Handlers fetch
 * LoanSavedData from the server on each call, check limits read from MortgageConfig, then change
 * state and send messages. Each returns a Brigadier result count, with 0 on a failed check. Loan
 * dates are overworld day indices taken from currentDay, so issue, due and accrual days all share
 * one clock.
 */
package ru.fenlatia;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation has register picked up as a static listener, so the tree is rebuilt each time the
 * event fires; no instance of this class is needed.
 */
@EventBusSubscriber(modid = "mortgage")
public final class MortgageCommands {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private MortgageCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Argument nodes are built leaf-first, because then() attaches a finished child. Only the
        // deepest node has executes, and its lambda reads every ancestor argument by name, so each
        // name here must match its getter exactly.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // A bare "pay" pays the next installment, and "pay <amount>" pays a chosen sum.
        // getPlayerOrException throws a CommandSyntaxException when the source is not a player, so
        // the console gets an error instead of a payment.
        LiteralArgumentBuilder<CommandSourceStack> payNext = Commands.literal("pay")
                .executes(ctx -> payNextInstallment(ctx.getSource(), ctx.getSource().getPlayerOrException()));
        // The argument is a long but is capped at Integer.MAX_VALUE when parsed, so pay never sees
        // a larger request.
        payNext.then(Commands.argument("amount", LongArgumentType.longArg(1, Integer.MAX_VALUE))
                .executes(ctx -> pay(ctx.getSource(), ctx.getSource().getPlayerOrException(), LongArgumentType.getLong(ctx, "amount"))));

        // Full form: create <player> <amount> <dailyRate> <termDays> <payments>. For example,
        // "create Steve 1000 15 30 10" asks for 1000 at 15 percent over 30 days in 10 payments. A
        // command that stops before payments has no executes and fails as incomplete.
        RequiredArgumentBuilder<CommandSourceStack, Integer> payments = Commands.argument("payments", IntegerArgumentType.integer(1, 100_000))
                .executes(ctx -> create(
                        ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player"),
                        LongArgumentType.getLong(ctx, "amount"),
                        IntegerArgumentType.getInteger(ctx, "dailyRate"),
                        IntegerArgumentType.getInteger(ctx, "termDays"),
                        IntegerArgumentType.getInteger(ctx, "payments")
                ));
        RequiredArgumentBuilder<CommandSourceStack, Integer> term = Commands.argument("termDays", IntegerArgumentType.integer(1, 100_000))
                .then(payments);
        // Parsing allows 12 to 100, but create also rejects anything above
        // MortgageRateData.maximumAllowedRatePercent, which can be lower.
        RequiredArgumentBuilder<CommandSourceStack, Integer> rate = Commands.argument("dailyRate", IntegerArgumentType.integer(12, 100))
                .then(term);
        // The parser accepts up to 1e12, but create and requestLoan reject amounts above
        // Integer.MAX_VALUE, so larger values fail later with a message rather than a parse error.
        RequiredArgumentBuilder<CommandSourceStack, Long> amountArg = Commands.argument("amount", LongArgumentType.longArg(1, 1_000_000_000_000L))
                .then(rate);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> playerArg = Commands.argument("player", EntityArgument.player())
                .then(amountArg);

        // requires() hides the node from sources below permission level 2, so other players cannot
        // see or run it.
        LiteralArgumentBuilder<CommandSourceStack> create = Commands.literal("create")
                .requires(source -> source.hasPermission(2))
                .then(playerArg);

        LiteralArgumentBuilder<CommandSourceStack> cancel = Commands.literal("cancel")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> cancel(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))));

        // GameProfileArgument can resolve to several profiles, so clearhistory and score may act
        // on more than one player, and their handlers return how many they processed.
        LiteralArgumentBuilder<CommandSourceStack> clearHistory = Commands.literal("clearhistory")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .executes(ctx -> clearHistory(ctx.getSource(), GameProfileArgument.getGameProfiles(ctx, "player"))));

        LiteralArgumentBuilder<CommandSourceStack> setScore = Commands.literal("score")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .then(Commands.argument("value", IntegerArgumentType.integer())
                                .executes(ctx -> setCreditScore(ctx.getSource(), GameProfileArgument.getGameProfiles(ctx, "player"), IntegerArgumentType.getInteger(ctx, "value")))));

        LiteralArgumentBuilder<CommandSourceStack> release = Commands.literal("release")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> releaseFromPrison(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))));

        // The peer request takes no rate. The rate is read from MortgageRateData when the lender
        // approves, not when the request is sent.
        RequiredArgumentBuilder<CommandSourceStack, Integer> peerPayments = Commands.argument("payments", IntegerArgumentType.integer(1, 100_000))
                .executes(ctx -> requestLoan(
                        ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "lender"),
                        LongArgumentType.getLong(ctx, "amount"),
                        IntegerArgumentType.getInteger(ctx, "termDays"),
                        IntegerArgumentType.getInteger(ctx, "payments")
                ));
        RequiredArgumentBuilder<CommandSourceStack, Integer> peerTerm = Commands.argument("termDays", IntegerArgumentType.integer(1, 100_000))
                .then(peerPayments);
        RequiredArgumentBuilder<CommandSourceStack, Long> peerAmount = Commands.argument("amount", LongArgumentType.longArg(1, 1_000_000_000_000L))
                .then(peerTerm);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> peerLender = Commands.argument("lender", EntityArgument.player())
                .then(peerAmount);
        LiteralArgumentBuilder<CommandSourceStack> request = Commands.literal("request")
                .then(peerLender);

        // Lists the pending requests addressed to the caller as lender.
        LiteralArgumentBuilder<CommandSourceStack> requests = Commands.literal("requests")
                .executes(ctx -> listRequests(ctx.getSource(), ctx.getSource().getPlayerOrException()));

        // Approve and reject name the borrower because pending requests are stored by borrower
        // UUID; the lender is always the caller.
        LiteralArgumentBuilder<CommandSourceStack> approve = Commands.literal("approve")
                .then(Commands.argument("borrower", EntityArgument.player())
                        .executes(ctx -> approveRequest(ctx.getSource(), ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "borrower"))));

        LiteralArgumentBuilder<CommandSourceStack> setRate = Commands.literal("rate")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("dailyPercent", IntegerArgumentType.integer(12, 100))
                        .executes(ctx -> setRate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "dailyPercent"))));

        LiteralArgumentBuilder<CommandSourceStack> reject = Commands.literal("reject")
                .then(Commands.argument("borrower", EntityArgument.player())
                        .executes(ctx -> rejectRequest(ctx.getSource(), ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "borrower"))));

        // Everything hangs under the single "mortgage" literal. The order of then() calls does not
        // affect parsing, since each child starts with a different literal.
        dispatcher.register(Commands.literal("mortgage")
                .then(payNext)
                .then(create)
                .then(cancel)
                .then(clearHistory)
                .then(setScore)
                .then(release)
                .then(request)
                .then(requests)
                .then(approve)
                .then(reject)
                .then(setRate));
    }

    /**
     * Clears each profile's history by UUID and announces it to operators (the true flag). It
     * returns the number of profiles, so an empty collection yields 0.
     */
    private static int clearHistory(CommandSourceStack source, Collection<GameProfile> players) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        for (GameProfile profile : players) {
            data.clearCreditHistory(profile.getId());
            source.sendSuccess(() -> Component.translatable("mortgage.credit.history_cleared", profile.getName()), true);
        }
        return players.size();
    }

    private static int releaseFromPrison(CommandSourceStack source, ServerPlayer player) {
        // releaseEarly receives today's day index. A false result is reported with the not_jailed
        // message and returns 0.
        LoanSavedData data = LoanSavedData.get(source.getServer());
        long today = currentDay(source.getServer());
        if (!data.releaseEarly(player, today)) {
            source.sendFailure(Component.translatable("mortgage.credit.not_jailed", player.getGameProfile().getName()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("mortgage.credit.early_release_admin", player.getGameProfile().getName()), true);
        return 1;
    }

    private static int setCreditScore(CommandSourceStack source, Collection<GameProfile> players, int requestedScore) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        // The limit is symmetric: with a limit of 1000, values from -1000 to 1000 pass and 1001
        // fails. The check runs before the loop, so no profile is changed when the value is out of
        // range.
        int limit = MortgageConfig.CREDIT_SCORE_LIMIT.get();
        if (requestedScore < -limit || requestedScore > limit) {
            source.sendFailure(Component.translatable("mortgage.credit.score_out_of_range", limit));
            return 0;
        }
        for (GameProfile profile : players) {
            // The value reported is what setCreditScore returns, which may differ from the value
            // requested.
            int applied = data.setCreditScore(profile.getId(), requestedScore);
            source.sendSuccess(() -> Component.translatable(
                    "mortgage.credit.score_set",
                    profile.getName(),
                    applied,
                    limit
            ), true);
        }
        return players.size();
    }

    private static int setRate(CommandSourceStack source, int requestedRate) {
        // Parsing already enforces 12 to 100; this applies the possibly lower runtime cap. The cap
        // is formatted with Locale.ROOT so the number is sent as plain ASCII digits in a String
        // argument.
        if (requestedRate > MortgageRateData.maximumAllowedRatePercent()) {
            source.sendFailure(Component.translatable(
                    "mortgage.message.rate_limit",
                    String.format(Locale.ROOT, "%d", MortgageRateData.maximumAllowedRatePercent())
            ));
            return 0;
        }
        MortgageRateData rates = MortgageRateData.get(source.getServer());
        // The message reports the value the store applied, not requestedRate.
        int applied = rates.setRatePercent(requestedRate);
        source.sendSuccess(() -> Component.translatable("mortgage.message.rate_set", applied), true);
        return 1;
    }

    private static int create(CommandSourceStack source, ServerPlayer player, long amount, int rate, int term, int payments) {
        // Checks run in a fixed order (rate cap, terms, credit ban, existing loan, solvency), and
        // money moves only after all pass, so a failed command leaves no currency or loan behind.
        if (rate > MortgageRateData.maximumAllowedRatePercent()) {
            source.sendFailure(Component.translatable(
                    "mortgage.message.rate_limit",
                    String.format(Locale.ROOT, "%d", MortgageRateData.maximumAllowedRatePercent())
            ));
            return 0;
        }
        // One message covers every term failure. Besides the config caps it rejects more payments
        // than days (term 5, payments 6) and more payments than units of the amount (amount 5,
        // payments 10).
        if (amount > MortgageConfig.MAX_LOAN_AMOUNT.get() || amount > Integer.MAX_VALUE || term > MortgageConfig.MAX_TERM_DAYS.get() || payments > term || payments > amount) {
            source.sendFailure(Component.translatable("mortgage.message.payments_exceed_term"));
            return 0;
        }

        LoanSavedData data = LoanSavedData.get(source.getServer());
        if (data.isCreditBanned(player.getUUID(), currentDay(source.getServer()))) {
            source.sendFailure(Component.translatable("mortgage.credit.locked", data.creditBanDaysRemaining(player.getUUID(), currentDay(source.getServer()))));
            return 0;
        }
        // Any stored loan record for the player blocks a new one, whether or not it is closed.
        if (data.get(player.getUUID()) != null) {
            source.sendFailure(Component.translatable("mortgage.message.loan_exists"));
            return 0;
        }
        if (!NumismaticsCurrency.isSolventForLoan(player, amount)) {
            // The player is told as well as the issuer, because the issuer may be a different
            // source such as the console.
            player.sendSystemMessage(Component.translatable("mortgage.message.insolvent"));
            source.sendFailure(Component.translatable("mortgage.message.insolvent"));
            return 0;
        }

        long today = currentDay(source.getServer());
        // Currency is given before the Loan is built, so the final argument, the player's count,
        // already includes the new funds. The rate is stored as a fraction (15 becomes 0.15) and
        // the due day is today plus the term (day 100 with a 30-day term gives 130).
        NumismaticsCurrency.give(player, amount);
        Loan loan = new Loan(
                player.getUUID(),
                amount,
                rate / 100.0,
                today + term,
                today,
                payments,
                player.getUUID(),
                NumismaticsCurrency.count(player)
        );
        // put stores the loan under the borrower's UUID; pay and cancel look it up by that key.
        data.put(loan);

        player.sendSystemMessage(Component.translatable(
                "mortgage.message.loan_created",
                amount,
                rate,
                term,
                payments
        ));
        source.sendSuccess(() -> Component.translatable("mortgage.message.loan_issued", player.getGameProfile().getName()), true);
        return 1;
    }

    private static int payNextInstallment(CommandSourceStack source, ServerPlayer player) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        Loan loan = data.get(player.getUUID());
        // A loan that is present but already closed is passed to closeLoan here, so a stale record
        // is finalised even though the player only sees a no-loan failure.
        if (loan == null || loan.isClosed()) {
            if (loan != null) {
                data.closeLoan(loan, currentDay(source.getServer()));
            }
            source.sendFailure(Component.translatable("mortgage.message.no_active_loan"));
            return 0;
        }

        long before = loan.lastAccruedDay();
        // Interest is accrued to today before nextPaymentAmount is read, so the installment
        // includes today's accrual. The store is marked dirty only if the accrual day actually
        // moved.
        loan.accrueTo(currentDay(source.getServer()));
        if (loan.lastAccruedDay() != before) {
            LoanSavedData.get(source.getServer()).setDirty();
        }

        // Math.max keeps the request at least 1, so pay is never asked for zero or a negative
        // amount.
        long installment = Math.max(1L, loan.nextPaymentAmount());
        return pay(source, player, installment);
    }

    /**
     * Shared by both pay forms and re-reads the loan itself, so it does not rely on state that
     * payNextInstallment passed along.
     */
    private static int pay(CommandSourceStack source, ServerPlayer player, long requested) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        Loan loan = data.get(player.getUUID());
        if (loan == null || loan.isClosed()) {
            if (loan != null) {
                data.closeLoan(loan, currentDay(source.getServer()));
            }
            source.sendFailure(Component.translatable("mortgage.message.no_active_loan"));
            return 0;
        }

        long before = loan.lastAccruedDay();
        loan.accrueTo(currentDay(source.getServer()));
        // The payment is capped at the outstanding total: with 250 owed and 1000 requested, toPay
        // is 250. If the total is 0, toPay is 0 and the insufficient-funds branch below is
        // skipped.
        long toPay = Math.min(requested, loan.total());
        long paid = NumismaticsCurrency.settleLoanPayment(loan, toPay);
        // Failure is reported only when nothing was paid. A partial payment (paid below toPay)
        // still counts as success and returns 1.
        if (toPay > 0 && paid == 0) {
            source.sendFailure(Component.translatable("mortgage.message.insufficient_funds"));
            return 0;
        }
        data.setDirty();
        source.sendSuccess(() -> Component.translatable("mortgage.message.payment_made", paid, loan.total()), false);

        // Closing is checked after the payment so a settling payment finalises the loan at once.
        if (loan.isClosed()) {
            data.closeLoan(loan, currentDay(source.getServer()));
            player.sendSystemMessage(Component.translatable("mortgage.message.loan_paid"));
        } else if (loan.lastAccruedDay() != before) {
            data.setDirty();
        }
        return 1;
    }

    private static int cancel(CommandSourceStack source, ServerPlayer player) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        // The check only needs some stored record. removal goes straight through remove, not
        // closeLoan, and moves no currency in either direction.
        if (data.get(player.getUUID()) == null) {
            source.sendFailure(Component.translatable("mortgage.message.no_loan_to_cancel"));
            return 0;
        }
        data.remove(player.getUUID());
        player.sendSystemMessage(Component.translatable("mortgage.message.loan_cancelled"));
        return 1;
    }

    private static int requestLoan(CommandSourceStack source, ServerPlayer lender, long amount, int term, int payments) throws CommandSyntaxException {
        // The caller is the borrower and the lender comes from the argument. Checks run in order:
        // credit ban, self-request, existing loan or pending request, terms, solvency.
        ServerPlayer borrower = source.getPlayerOrException();
        LoanSavedData data = LoanSavedData.get(source.getServer());
        if (data.isCreditBanned(borrower.getUUID(), currentDay(source.getServer()))) {
            source.sendFailure(Component.translatable("mortgage.credit.locked", data.creditBanDaysRemaining(borrower.getUUID(), currentDay(source.getServer()))));
            return 0;
        }
        if (lender.getUUID().equals(borrower.getUUID())) {
            source.sendFailure(Component.translatable("mortgage.peer.self_request"));
            return 0;
        }
        // A borrower may hold either a loan or one pending request, never both, because requests
        // are stored by borrower UUID.
        if (data.get(borrower.getUUID()) != null || data.getRequest(borrower.getUUID()) != null) {
            source.sendFailure(Component.translatable("mortgage.peer.request_exists"));
            return 0;
        }
        if (amount > MortgageConfig.MAX_LOAN_AMOUNT.get() || amount > Integer.MAX_VALUE || term > MortgageConfig.MAX_TERM_DAYS.get() || payments > term || payments > amount) {
            source.sendFailure(Component.translatable("mortgage.terminal.invalid_terms"));
            return 0;
        }
        // On insolvency only the borrower gets a direct message; no failure is sent to the source,
        // but the command still returns 0.
        if (!NumismaticsCurrency.isSolventForLoan(borrower, amount)) {
            borrower.sendSystemMessage(Component.translatable("mortgage.message.insolvent"));
            return 0;
        }

        // The request records the current day along with the terms; no currency moves until
        // approval.
        data.putRequest(new LoanSavedData.LoanRequest(
                borrower.getUUID(),
                lender.getUUID(),
                amount,
                term,
                payments,
                currentDay(source.getServer())
        ));
        // The borrower's name fills three placeholders in the translated text.
        lender.sendSystemMessage(Component.translatable(
                "mortgage.peer.request_received",
                borrower.getGameProfile().getName(),
                amount,
                term,
                payments,
                borrower.getGameProfile().getName(),
                borrower.getGameProfile().getName()
        ));
        source.sendSuccess(() -> Component.translatable("mortgage.peer.request_sent", lender.getGameProfile().getName()), false);
        return 1;
    }

    /**
     * Returns the number of requests listed, or 1 when there are none, since the empty notice
     * still counts as success.
     */
    private static int listRequests(CommandSourceStack source, ServerPlayer lender) {
        var requests = LoanSavedData.get(source.getServer()).requestsFor(lender.getUUID());
        if (requests.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("mortgage.peer.no_requests"), false);
            return 1;
        }
        for (var request : requests) {
            ServerPlayer borrower = source.getServer().getPlayerList().getPlayer(request.borrower());
            // Only online players can be named, so requests from offline borrowers show the UUID
            // string instead.
            String name = borrower == null ? request.borrower().toString() : borrower.getGameProfile().getName();
            source.sendSuccess(() -> Component.translatable(
                    "mortgage.peer.request_entry",
                    name,
                    request.amount(),
                    request.termDays(),
                    request.paymentCount()
            ), false);
        }
        return requests.size();
    }

    private static int approveRequest(CommandSourceStack source, ServerPlayer lender, ServerPlayer borrower) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        long today = currentDay(source.getServer());
        // A banned borrower's request is deleted, not kept, so it cannot be approved after the ban
        // ends without a new request.
        if (data.isCreditBanned(borrower.getUUID(), today)) {
            data.removeRequest(borrower.getUUID());
            source.sendFailure(Component.translatable("mortgage.credit.locked", data.creditBanDaysRemaining(borrower.getUUID(), today)));
            return 0;
        }
        LoanSavedData.LoanRequest request = data.getRequest(borrower.getUUID());
        // A request sent to another lender gives the same not_found answer as a missing one.
        if (request == null || !request.lender().equals(lender.getUUID())) {
            source.sendFailure(Component.translatable("mortgage.peer.request_not_found"));
            return 0;
        }
        // Config limits are read again at approval, so a request that was valid when sent can fail
        // here. The payment account must also be owned by and accessible to the borrower. Any of
        // these failures discards the request.
        if (data.get(borrower.getUUID()) != null
                || request.amount() > MortgageConfig.MAX_LOAN_AMOUNT.get()
                || request.amount() > Integer.MAX_VALUE
                || request.termDays() > MortgageConfig.MAX_TERM_DAYS.get()
                || request.paymentCount() > request.termDays()
                || request.paymentCount() > request.amount()
                || !NumismaticsCurrency.isPlayerOwnedAccount(request.paymentAccount(), borrower.getUUID())
                || !NumismaticsCurrency.canAccessAccount(request.paymentAccount(), borrower.getUUID())) {
            source.sendFailure(Component.translatable("mortgage.peer.request_invalid"));
            data.removeRequest(borrower.getUUID());
            return 0;
        }
        // Unlike the checks above, insolvency keeps the request, so the lender can approve again
        // later.
        if (!NumismaticsCurrency.isSolventForLoan(borrower, request.amount())) {
            borrower.sendSystemMessage(Component.translatable("mortgage.message.insolvent"));
            source.sendFailure(Component.translatable("mortgage.message.insolvent"));
            return 0;
        }
        // The lender's account is ensured before the transfer, and a failed transfer keeps the
        // request and creates no loan.
        NumismaticsCurrency.ensurePlayerAccount(lender.getUUID());
        if (!NumismaticsCurrency.transfer(lender.getUUID(), lender.getUUID(), borrower.getUUID(), request.amount())) {
            source.sendFailure(Component.translatable("mortgage.peer.lender_insufficient_funds"));
            return 0;
        }

        long issuedDay = currentDay(source.getServer());
        // The rate is the server rate at approval time, not a value from the request. The final
        // count is read after the transfer, so it includes the funds just received.
        Loan loan = new Loan(
                borrower.getUUID(),
                request.amount(),
                MortgageRateData.get(source.getServer()).ratePercent() / 100.0,
                issuedDay + request.termDays(),
                issuedDay,
                request.paymentCount(),
                request.paymentAccount(),
                lender.getUUID(),
                NumismaticsCurrency.count(request.paymentAccount(), borrower.getUUID())
        );
        data.put(loan);
        // The request is removed only after the loan is stored, so a borrower never holds neither
        // record after a successful approval.
        data.removeRequest(borrower.getUUID());

        lender.sendSystemMessage(Component.translatable("mortgage.peer.loan_sent", borrower.getGameProfile().getName(), request.amount()));
        borrower.sendSystemMessage(Component.translatable("mortgage.peer.loan_received", lender.getGameProfile().getName(), request.amount()));
        return 1;
    }

    private static int rejectRequest(CommandSourceStack source, ServerPlayer lender, ServerPlayer borrower) {
        LoanSavedData data = LoanSavedData.get(source.getServer());
        LoanSavedData.LoanRequest request = data.getRequest(borrower.getUUID());
        if (request == null || !request.lender().equals(lender.getUUID())) {
            source.sendFailure(Component.translatable("mortgage.peer.request_not_found"));
            return 0;
        }
        // Only the lender the request names can delete it, and rejecting moves no currency.
        data.removeRequest(borrower.getUUID());
        borrower.sendSystemMessage(Component.translatable("mortgage.peer.request_rejected", lender.getGameProfile().getName()));
        source.sendSuccess(() -> Component.translatable("mortgage.peer.request_rejected_lender", borrower.getGameProfile().getName()), false);
        return 1;
    }

    // In-game day index of the overworld (24000 ticks per day).
    static long currentDay(MinecraftServer server) {
        // Integer division floors the tick count: day time 50000 gives day 2, and any time from
        // 48000 to 71999 is the same day.
        return server.overworld().getDayTime() / 24000L;
    }
}
