/*
 * Models one borrower's loan as whole-number principal and interest, with compound daily interest,
 * an installment schedule and per-day markers that let callers send reminders, overdue notices and
 * collections at most once per day. The public constructors chain into one private constructor,
 * which clamps amounts and charges one day of interest up front. load and save map all sixteen
 * fields to NBT keys, and load supplies defaults for keys an older tag lacks. accrueTo brings
 * interest up to a game day, and repay pays interest before principal. Installment amounts and
 * days are not stored; they are derived on demand from initialPrincipal, principal and
 * paymentCount.
 */
package ru.fenlatia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class Loan {
    private final UUID borrower;
    private final long initialPrincipal;
    private final double dailyRate;
    private final long startGameDay;
    private final long dueGameDay;
    private final int paymentCount;
    private final UUID creditorAccount;
    /**
     * Mutable because selectPaymentAccount can switch it; the shorter constructors default it to
     * the borrower's own account.
     */
    private UUID paymentAccount;
    private long principal;
    private long interest;
    /**
     * Running sum of every interest charge, including the up-front one, kept after interest is
     * repaid and saturating at Long.MAX_VALUE.
     */
    private long totalInterestCharged;
    private long lastAccruedDay;
    /**
     * -1 means no notice or reminder has been sent yet, so the first qualifying day passes the
     * same-day check.
     */
    private long lastOverdueNotificationDay;
    private long lastPaymentReminderDay;
    /**
     * Last bank balance seen for the payment account; -1 means unknown, which makes the next
     * observeBankBalance report no deposit.
     */
    private long lastObservedBankBalance;
    /**
     * Long.MIN_VALUE means no collection has run, so collectionDaysDue counts from the due day
     * alone.
     */
    private long lastCollectionDay = Long.MIN_VALUE;

    /**
     * The shorter constructors fill in defaults: one payment, an unknown bank balance of -1, and
     * the borrower as both payment and creditor account.
     */
    public Loan(UUID borrower, long principal, double dailyRate, long dueGameDay, long currentDay) {
        this(borrower, principal, dailyRate, dueGameDay, currentDay, 1);
    }

    public Loan(UUID borrower, long principal, double dailyRate, long dueGameDay, long currentDay,
            int paymentCount) {
        this(borrower, principal, dailyRate, dueGameDay, currentDay, paymentCount, -1L);
    }

    public Loan(UUID borrower, long principal, double dailyRate, long dueGameDay, long currentDay,
            int paymentCount, long initialBankBalance) {
        this(borrower, principal, dailyRate, dueGameDay, currentDay, paymentCount, borrower, initialBankBalance);
    }

    public Loan(UUID borrower, long principal, double dailyRate, long dueGameDay, long currentDay,
            int paymentCount, UUID paymentAccount, long initialBankBalance) {
        this(borrower, principal, dailyRate, dueGameDay, currentDay, paymentCount, paymentAccount, borrower,
                initialBankBalance);
    }

    public Loan(UUID borrower, long principal, double dailyRate, long dueGameDay, long currentDay,
            int paymentCount, UUID paymentAccount, UUID creditorAccount, long initialBankBalance) {
        // Starts with one day of interest already charged, capped at Long.MAX_VALUE minus the
        // principal so principal plus interest cannot overflow; the start day and last accrued day
        // are both the current day. Example: 1000 at rate 0.02 starts with interest 20 and a total
        // of 1020.
        this(borrower, principal, principal,
                calculateInterest(principal, dailyRate, Long.MAX_VALUE - Math.max(0L, principal)),
                dailyRate, currentDay, dueGameDay, currentDay, paymentCount,
                -1L, -1L, initialBankBalance, paymentAccount, creditorAccount, Long.MIN_VALUE);
    }

    /**
     * Negative amounts are clamped to zero and paymentCount to at least one, so principalTarget
     * and nextInstallmentDay never divide by zero; a null account throws NullPointerException.
     */
    private Loan(UUID borrower, long initialPrincipal, long principal, long interest, double dailyRate,
            long startGameDay, long dueGameDay, long lastAccruedDay, int paymentCount,
            long lastOverdueNotificationDay, long lastPaymentReminderDay, long lastObservedBankBalance,
            UUID paymentAccount, UUID creditorAccount, long lastCollectionDay) {
        this.borrower = borrower;
        this.initialPrincipal = Math.max(0L, initialPrincipal);
        this.principal = Math.max(0L, principal);
        this.interest = Math.max(0L, interest);
        this.totalInterestCharged = Math.max(0L, interest);
        this.dailyRate = dailyRate;
        this.startGameDay = startGameDay;
        this.dueGameDay = dueGameDay;
        this.lastAccruedDay = lastAccruedDay;
        this.paymentCount = Math.max(1, paymentCount);
        this.lastOverdueNotificationDay = lastOverdueNotificationDay;
        this.lastPaymentReminderDay = lastPaymentReminderDay;
        this.lastObservedBankBalance = lastObservedBankBalance;
        this.lastCollectionDay = lastCollectionDay;
        this.paymentAccount = Objects.requireNonNull(paymentAccount);
        this.creditorAccount = Objects.requireNonNull(creditorAccount);
    }

    public static Loan load(CompoundTag tag) {
        // A tag without StartDay uses LastAccruedDay as the start. Other absent keys fall back to
        // the principal, one payment, -1 or Long.MIN_VALUE, and both accounts fall back to the
        // borrower.
        long startGameDay = tag.contains("StartDay") ? tag.getLong("StartDay") : tag.getLong("LastAccruedDay");
        long principal = tag.getLong("Principal");
        long initialPrincipal = tag.contains("InitialPrincipal") ? tag.getLong("InitialPrincipal") : principal;
        int paymentCount = tag.contains("PaymentCount") ? tag.getInt("PaymentCount") : 1;
        long lastOverdueNotificationDay = tag.contains("LastOverdueNotificationDay")
                ? tag.getLong("LastOverdueNotificationDay") : -1L;
        long lastPaymentReminderDay = tag.contains("LastPaymentReminderDay")
                ? tag.getLong("LastPaymentReminderDay") : -1L;
        long lastObservedBankBalance = tag.contains("LastObservedBankBalance")
                ? tag.getLong("LastObservedBankBalance") : -1L;
        long lastCollectionDay = tag.contains("LastCollectionDay")
                ? tag.getLong("LastCollectionDay") : Long.MIN_VALUE;
        UUID paymentAccount = tag.hasUUID("PaymentAccount") ? tag.getUUID("PaymentAccount") : tag.getUUID("Borrower");
        UUID creditorAccount = tag.hasUUID("CreditorAccount")
                ? tag.getUUID("CreditorAccount") : tag.getUUID("Borrower");
        Loan loan = new Loan(tag.getUUID("Borrower"), initialPrincipal, principal,
                tag.getLong("Interest"), tag.getDouble("DailyRate"), startGameDay,
                tag.getLong("DueDay"), tag.getLong("LastAccruedDay"), paymentCount,
                lastOverdueNotificationDay, lastPaymentReminderDay, lastObservedBankBalance,
                paymentAccount, creditorAccount, lastCollectionDay);
        // Assigned after construction because the constructor sets totalInterestCharged to the
        // current interest; the stored value is not clamped.
        loan.totalInterestCharged = tag.contains("TotalInterestCharged")
                ? tag.getLong("TotalInterestCharged") : loan.interest;
        return loan;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Borrower", borrower);
        tag.putLong("InitialPrincipal", initialPrincipal);
        tag.putLong("Principal", principal);
        tag.putLong("Interest", interest);
        tag.putLong("TotalInterestCharged", totalInterestCharged);
        tag.putDouble("DailyRate", dailyRate);
        tag.putLong("StartDay", startGameDay);
        tag.putLong("DueDay", dueGameDay);
        tag.putLong("LastAccruedDay", lastAccruedDay);
        tag.putInt("PaymentCount", paymentCount);
        tag.putLong("LastOverdueNotificationDay", lastOverdueNotificationDay);
        tag.putLong("LastPaymentReminderDay", lastPaymentReminderDay);
        tag.putLong("LastObservedBankBalance", lastObservedBankBalance);
        tag.putLong("LastCollectionDay", lastCollectionDay);
        tag.putUUID("PaymentAccount", paymentAccount);
        tag.putUUID("CreditorAccount", creditorAccount);
        return tag;
    }

    public UUID borrower() {
        return borrower;
    }

    public long initialPrincipal() {
        return initialPrincipal;
    }

    public long startGameDay() {
        return startGameDay;
    }

    public long principal() {
        return principal;
    }

    public long interest() {
        return interest;
    }

    public long totalInterestCharged() {
        return totalInterestCharged;
    }

    /**
     * Saturates at Long.MAX_VALUE instead of wrapping; principal 1000 and interest 50 give 1050.
     */
    public long total() {
        return principal > Long.MAX_VALUE - interest ? Long.MAX_VALUE : principal + interest;
    }

    public double dailyRate() {
        return dailyRate;
    }

    public long dueGameDay() {
        return dueGameDay;
    }

    public long lastAccruedDay() {
        return lastAccruedDay;
    }

    public int paymentCount() {
        return paymentCount;
    }

    public UUID paymentAccount() {
        return paymentAccount;
    }

    public UUID creditorAccount() {
        return creditorAccount;
    }

    /**
     * Takes the new account's balance as the baseline, so observeBankBalance counts only later
     * deposits to that account.
     */
    public void selectPaymentAccount(UUID account, long currentBalance) {
        paymentAccount = Objects.requireNonNull(account);
        lastObservedBankBalance = currentBalance;
    }

    public long lastObservedBankBalance() {
        return lastObservedBankBalance;
    }

    /**
     * True only on the day nextInstallmentDay reports, while something is owed. A true result
     * records the day, so a second call on that day returns false.
     */
    public boolean markPaymentReminderSent(long currentDay) {
        if (currentDay != nextInstallmentDay()
                || lastPaymentReminderDay == currentDay
                || total() <= 0L) {
            return false;
        }
        lastPaymentReminderDay = currentDay;
        return true;
    }

    /**
     * True when the balance rose since the previous observation, and never right after an unknown
     * -1 baseline. The new balance always becomes the baseline, so each increase is reported once.
     */
    public boolean observeBankBalance(long currentBalance) {
        boolean received = lastObservedBankBalance >= 0L && currentBalance > lastObservedBankBalance;
        lastObservedBankBalance = currentBalance;
        return received;
    }

    /**
     * Counts installments covered by the principal repaid so far, using cumulative targets.
     * Example: 1000 over 3 payments gives targets 334, 668 and 1000; with 600 principal left, 400
     * is repaid and the result is 1.
     */
    public int completedPayments() {
        long repaid = initialPrincipal - principal;
        int completed = 0;
        while (completed < paymentCount && repaid >= principalTarget(completed + 1)) {
            completed++;
        }
        return completed;
    }

    /**
     * Principal still needed to reach the next cumulative target; in the example, 668 - 400 = 268.
     * Returns 0 once every installment is met.
     */
    public long nextInstallmentAmount() {
        int completed = completedPayments();
        if (completed >= paymentCount) {
            return 0L;
        }
        return Math.max(0L, principalTarget(completed + 1) - (initialPrincipal - principal));
    }

    /**
     * Adds all outstanding interest to the next principal installment, saturating on overflow and
     * never exceeding total(); returns 0 when no principal installment remains.
     */
    public long nextPaymentAmount() {
        long principalPart = nextInstallmentAmount();
        if (principalPart == 0L) {
            return 0L;
        }
        long payment = principalPart > Long.MAX_VALUE - interest
                ? Long.MAX_VALUE
                : principalPart + interest;
        return Math.min(total(), payment);
    }

    /**
     * Spreads the span from start to due day evenly over paymentCount installments, rounding each
     * offset up, so the last one lands on the due day. Example: start 10, due 20 and 3 payments
     * give days 14, 17 and 20. A due day before the start puts every installment on the start day.
     */
    public long nextInstallmentDay() {
        int completed = completedPayments();
        if (completed >= paymentCount) {
            return dueGameDay;
        }
        long interval = Math.max(0L, dueGameDay - startGameDay);
        long paymentIndex = completed + 1L;
        long offset = (interval * paymentIndex + paymentCount - 1L) / paymentCount;
        return startGameDay + offset;
    }

    /**
     * Cumulative principal that should be repaid after paymentIndex installments. The
     * per-installment amount is rounded up and the product capped at initialPrincipal, and the
     * last index returns initialPrincipal exactly, so rounding leaves no remainder.
     */
    private long principalTarget(int paymentIndex) {
        if (paymentIndex >= paymentCount) {
            return initialPrincipal;
        }
        long installment = initialPrincipal / paymentCount;
        if (initialPrincipal % paymentCount != 0L) {
            installment++;
        }
        return Math.min(initialPrincipal, installment * paymentIndex);
    }

    /**
     * True at most once per day, from the due day onward while a balance remains; records the day
     * it returns true.
     */
    public boolean markOverdueNotificationSent(long currentDay) {
        if (total() <= 0L
                || currentDay < dueGameDay
                || lastOverdueNotificationDay == currentDay) {
            return false;
        }
        lastOverdueNotificationDay = currentDay;
        return true;
    }

    /**
     * Collection starts two days after the due day, or the day after the last collection if that
     * is later, and counts days from there through currentDay inclusive. Example: due day 40 with
     * no collection gives 4 on day 45 (days 42 to 45); after markCollectionThrough(45), day 47
     * gives 2.
     */
    public long collectionDaysDue(long currentDay) {
        long firstCollectionDay = dueGameDay + 2L;
        if (lastCollectionDay != Long.MIN_VALUE) {
            firstCollectionDay = Math.max(firstCollectionDay, lastCollectionDay + 1L);
        }
        return currentDay < firstCollectionDay ? 0L : currentDay - firstCollectionDay + 1L;
    }

    /**
     * Callers pass the last day already processed, so collectionDaysDue does not count it again.
     */
    public void markCollectionThrough(long currentDay) {
        lastCollectionDay = currentDay;
    }

    /**
     * Compounds once per elapsed day on principal plus interest, rounding each charge up. Example:
     * a total of 1000 at 0.01 adds 10, then 11 (the ceiling of 10.10), giving 1021 after two days.
     * For a past day or a closed loan it does nothing and leaves lastAccruedDay unchanged, which
     * callers compare to decide whether to save.
     */
    public void accrueTo(long currentDay) {
        if (currentDay <= lastAccruedDay || total() <= 0L) {
            return;
        }
        long daysToAccrue = currentDay - lastAccruedDay;
        // Keeps principal + interest within a long: each charge is limited to the remaining
        // headroom, and the loop stops early once interest reaches the cap.
        long maximumInterest = Long.MAX_VALUE - principal;
        for (long day = 0L; day < daysToAccrue && interest < maximumInterest; day++) {
            long charge = calculateInterest(total(), dailyRate, maximumInterest - interest);
            interest = interest + charge;
            totalInterestCharged = totalInterestCharged > Long.MAX_VALUE - charge
                    ? Long.MAX_VALUE
                    : totalInterestCharged + charge;
        }
        lastAccruedDay = currentDay;
    }

    private static long calculateInterest(long amount, double dailyRate) {
        return calculateInterest(amount, dailyRate, Long.MAX_VALUE);
    }

    /**
     * Returns zero for a non-positive amount, rate or cap. The double product only screens for
     * results at or above the cap, non-finite ones included. The exact BigDecimal product is
     * rounded up, so 150 at 0.015 gives 3 rather than 2.25, and any positive charge is at least 1.
     */
    private static long calculateInterest(long amount, double dailyRate, long maximumInterest) {
        if (amount <= 0L || dailyRate <= 0.0D || maximumInterest <= 0L) {
            return 0L;
        }
        double charge = amount * dailyRate;
        if (!Double.isFinite(charge) || charge >= maximumInterest) {
            return maximumInterest;
        }
        return Math.min(maximumInterest, BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(dailyRate))
                .setScale(0, RoundingMode.CEILING).longValue());
    }

    /**
     * Clamps the amount to 0..total(), takes interest first and the rest from principal, and
     * returns what was applied. Example: with principal 1000 and interest 30, paying 100 leaves
     * principal 930 and interest 0; paying 2000 applies only 1030.
     */
    public long repay(long amount) {
        long payment = Math.min(Math.max(0L, amount), total());
        long interestPayment = Math.min(payment, interest);
        interest -= interestPayment;
        principal -= payment - interestPayment;
        return payment;
    }

    /**
     * Same split as repay, but the loan is not changed; the 100 payment in that example returns
     * 70.
     */
    public long principalPartOfPayment(long amount) {
        long payment = Math.min(Math.max(0L, amount), total());
        return Math.min(principal, payment - Math.min(payment, interest));
    }

    public boolean isClosed() {
        return total() <= 0L;
    }
}
