/*
 * Adapter over the Create Numismatics bank for the mod's money operations. Balances include the
 * account's additionalBalance field, read through reflection resolved once at class
 * initialisation; if the field is missing or inaccessible, initialising the class fails.
 * Account-based methods check that the requester is authorised on the account, and any deposit or
 * deduction taking an int rejects, clamps or chunks amounts that would not fit. On top of these
 * sit partial and exact withdrawals, transfers, loan payment settlement that passes the principal
 * share to the lender, and a money-supply total that leaves out administrators.
 */
package ru.fenlatia;

import com.mojang.authlib.GameProfile;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.backend.BankAccount;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NumismaticsCurrency {
    private static final Field ADDITIONAL_BALANCE_FIELD = findAdditionalBalanceField();

    private NumismaticsCurrency() {
    }

    public static long totalBalance(BankAccount account) {
        try {
            long additionalBalance = ADDITIONAL_BALANCE_FIELD.getLong(account);
            // addExact throws ArithmeticException if the two parts overflow; a negative sum is
            // reported as zero.
            return Math.max(0L, Math.addExact(account.getBalance(), additionalBalance));
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Unable to read Numismatics account overflow balance", exception);
        }
    }

    public static long count(ServerPlayer player) {
        return count(player.getUUID());
    }

    public static long count(UUID accountId) {
        // No authorisation check and no account creation; a missing account counts as zero.
        BankAccount account = account(accountId, false);
        return account == null ? 0L : totalBalance(account);
    }

    public static long count(UUID accountId, UUID requesterId) {
        // An unauthorised requester also gets zero, indistinguishable from an empty account.
        BankAccount account = authorizedAccount(accountId, requesterId);
        return account == null ? 0L : totalBalance(account);
    }

    public static boolean canAccessAccount(UUID accountId, UUID requesterId) {
        return authorizedAccount(accountId, requesterId) != null;
    }

    public static boolean isPlayerOwnedAccount(UUID accountId, UUID playerId) {
        BankAccount account = Numismatics.BANK.getAccount(accountId);
        // Looked up directly without an authorisation check; only PLAYER accounts whose id matches
        // the player qualify.
        return account != null && account.type == BankAccount.Type.PLAYER && account.id.equals(playerId);
    }

    public static long totalSpursExcludingAdmins(MinecraftServer server) {
        Set<UUID> administratorIds = new HashSet<>();
        // Operators resolve through the profile cache, so names absent from the cache are not
        // excluded.
        for (String knownName : server.getPlayerList().getOps().getUserList()) {
            server.getProfileCache().get(knownName).ifPresent(profile -> administratorIds.add(profile.getId()));
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Online players with permission level 2 or higher also count as administrators.
            if (server.getProfilePermissions(player.getGameProfile()) >= 2) {
                administratorIds.add(player.getUUID());
            }
        }
        GameProfile singleplayerProfile = server.getSingleplayerProfile();
        if (singleplayerProfile != null && server.isSingleplayerOwner(singleplayerProfile)) {
            administratorIds.add(singleplayerProfile.getId());
        }

        long total = 0L;
        // Every account is summed unless its id belongs to an administrator, whatever the account
        // type.
        for (BankAccount account : Numismatics.BANK.accounts.values()) {
            if (administratorIds.contains(account.id)) {
                continue;
            }
            long balance = totalBalance(account);
            // The sum saturates: if total is Long.MAX_VALUE - 5 and balance is 10, total stays
            // Long.MAX_VALUE.
            total = total > Long.MAX_VALUE - balance ? Long.MAX_VALUE : total + balance;
        }
        return total;
    }

    public static boolean isSolventForLoan(ServerPlayer player, long principal) {
        // Permission level 2 or higher always passes; other players pass when the server-wide
        // non-admin total covers the principal.
        if (player.getServer().getProfilePermissions(player.getGameProfile()) >= 2) {
            return true;
        }
        return totalSpursExcludingAdmins(player.getServer()) >= principal;
    }

    public static BankAccount ensurePlayerAccount(UUID player) {
        return account(player, true);
    }

    public static void give(ServerPlayer player, long amount) {
        // Deposit takes an int, so amounts outside 0..Integer.MAX_VALUE are rejected.
        if (amount < 0L || amount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Numismatics bank deposits must fit a non-negative int amount");
        }
        account(player.getUUID(), true).deposit((int) amount);
    }

    public static void creditInventorySale(UUID accountId, long amount) {
        if (amount < 0L) {
            throw new IllegalArgumentException("Inventory sale proceeds must be non-negative");
        }
        BankAccount account = Numismatics.BANK.getOrCreateAccount(accountId, BankAccount.Type.PLAYER);
        // Deposits take an int, so larger sums are paid in chunks
        long remaining = amount;
        // For 3,000,000,000 this deposits 2,147,483,647 and then 852,516,353.
        while (remaining > 0L) {
            int deposit = (int) Math.min(remaining, Integer.MAX_VALUE);
            account.deposit(deposit);
            remaining -= deposit;
        }
    }

    public static long remove(ServerPlayer player, long amount) {
        long requested = Math.max(0L, amount);
        // The request is capped at the current balance, so a partial withdrawal succeeds; the
        // private overload returns 0 if the deduction fails.
        return remove(player.getUUID(), Math.min(requested, count(player.getUUID())));
    }

    public static boolean removeIfAvailable(UUID player, long amount) {
        return removeIfAvailable(player, player, amount);
    }

    public static boolean removeIfAvailable(UUID ownerId, UUID requesterId, long amount) {
        // Out-of-range amounts return false rather than throwing.
        if (amount < 0L || amount > Integer.MAX_VALUE) {
            return false;
        }
        BankAccount account = authorizedAccount(ownerId, requesterId);
        // The balance check runs before deduct, and a failed deduct returns false.
        return account != null && totalBalance(account) >= amount && account.deduct((int) amount, false);
    }

    public static long remove(ServerPlayer player, UUID ownerId, long amount) {
        long requested = Math.max(0L, amount);
        // The request is capped at what the requester may see, then withdrawn all-or-nothing.
        long removed = Math.min(requested, count(ownerId, player.getUUID()));
        if (removed == 0L) {
            return 0L;
        }
        return removeIfAvailable(ownerId, player.getUUID(), removed) ? removed : 0L;
    }

    public static boolean transfer(UUID fromAccountId, UUID requesterId, UUID toAccountId, long amount) {
        if (amount < 0L || amount > Integer.MAX_VALUE) {
            return false;
        }
        BankAccount source = authorizedAccount(fromAccountId, requesterId);
        if (source == null || totalBalance(source) < amount) {
            return false;
        }
        // The destination is created if absent, even for a zero transfer.
        BankAccount destination = Numismatics.BANK.getOrCreateAccount(toAccountId, BankAccount.Type.PLAYER);
        if (destination == null) {
            return false;
        }
        // Zero succeeds once the source is authorised, without touching either balance.
        if (amount == 0L) {
            return true;
        }
        // Deducting first means a failed deduction leaves the destination unchanged.
        if (!source.deduct((int) amount, false)) {
            return false;
        }
        destination.deposit((int) amount);
        return true;
    }

    public static long transferAvailable(UUID fromAccountId, UUID requesterId, UUID toAccountId, long amount) {
        long balance = count(fromAccountId, requesterId);
        long requested = Math.max(0L, amount);
        // Moves as much as the source holds, up to the request; returns the amount moved or 0.
        long transferred = Math.min(requested, balance);
        return transfer(fromAccountId, requesterId, toAccountId, transferred) ? transferred : 0L;
    }

    public static long settleLoanPayment(Loan loan, long amount) {
        // The payment is capped by the loan total, an int, and the payer's balance: total 500,
        // request 800 and balance 300 pay 300.
        long remaining = Math.min(Math.max(0L, amount), loan.total());
        remaining = Math.min(remaining, Integer.MAX_VALUE);
        BankAccount payer = authorizedAccount(loan.paymentAccount(), loan.borrower());
        if (payer == null) {
            return 0L;
        }
        remaining = Math.min(remaining, totalBalance(payer));
        if (remaining == 0L) {
            return 0L;
        }

        BankAccount creditor = null;
        // When the creditor is the borrower, the deduction still happens but nothing is deposited.
        if (!loan.creditorAccount().equals(loan.borrower())) {
            creditor = Numismatics.BANK.getOrCreateAccount(loan.creditorAccount(), BankAccount.Type.PLAYER);
            if (creditor == null) {
                return 0L;
            }
        }
        // Only the principal share of the payment goes to the lender
        long principalPortion = loan.principalPartOfPayment(remaining);
        if (!payer.deduct((int) remaining, false)) {
            return 0L;
        }
        if (creditor != null && principalPortion > 0L) {
            creditor.deposit((int) principalPortion);
        }
        loan.repay(remaining);
        return remaining;
    }

    public static void creditLoanPrincipal(Loan loan, long cashAmount) {
        // Self-financed loans pay nothing out; otherwise the principal share is credited to the
        // creditor, deducting from no account here.
        if (loan.creditorAccount().equals(loan.borrower())) {
            return;
        }
        long principal = loan.principalPartOfPayment(cashAmount);
        if (principal > 0L) {
            creditInventorySale(loan.creditorAccount(), principal);
        }
    }

    private static long remove(UUID player, long amount) {
        // A zero request returns early without looking up the account.
        if (amount == 0L) {
            return 0L;
        }
        BankAccount account = account(player, false);
        if (account == null || amount > Integer.MAX_VALUE) {
            return 0L;
        }
        return account.deduct((int) amount, false) ? amount : 0L;
    }

    private static BankAccount account(UUID player, boolean create) {
        return create ? Numismatics.BANK.getOrCreateAccount(player, BankAccount.Type.PLAYER) : Numismatics.BANK.getAccount(player);
    }

    private static BankAccount authorizedAccount(UUID accountId, UUID requesterId) {
        BankAccount account = Numismatics.BANK.getAccount(accountId);
        // Returns null both for a missing account and for a requester without authorisation.
        if (account == null || !account.isAuthorized(requesterId)) {
            return null;
        }
        return account;
    }

    private static Field findAdditionalBalanceField() {
        try {
            Field field = BankAccount.class.getDeclaredField("additionalBalance");
            // If access cannot be granted, the static initialiser fails and the class cannot be
            // used.
            if (!field.trySetAccessible()) {
                throw new IllegalStateException("Numismatics account overflow balance is not accessible");
            }
            return field;
        } catch (NoSuchFieldException exception) {
            throw new IllegalStateException("Numismatics account overflow balance field was not found", exception);
        }
    }
}
