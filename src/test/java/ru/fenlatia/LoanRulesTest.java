/*
 * Tests loan arithmetic and score rules directly on Loan and LoanSavedData, without commands. The
 * cases are the installment schedule, daily interest on the whole debt rounded up, interest paid
 * before principal, a peer lender's share of a payment, score changes by timeliness on close, and
 * the solvency check. A console is started only where server-backed data or bank accounts are
 * needed.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.fenlatia.LoanCommandsTest.id;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanRulesTest {
    @TempDir
    Path world;

    static List<Long> next(Loan loan) {
        // Gives the payments made, the next installment amount and its day, as one list for a
        // compact comparison.
        return List.of((long) loan.completedPayments(), loan.nextPaymentAmount(), loan.nextInstallmentDay());
    }

    @Test
    void installmentsSplitThePrincipalOverTheTerm() {
        Loan loan = new Loan(id("Bob"), 1000, 0.2, 10, 0, 3);
        // A 10-day term in 3 payments puts installments on days 4, 7 and 10. The first installment
        // of 534 is the 200 interest plus 334 of principal.
        assertEquals(List.of(0L, 534L, 4L), next(loan));
        loan.repay(534);
        assertEquals(List.of(1L, 334L, 7L), next(loan));
        // Paying 100 over the installment lowers the last one to 232, the principal left.
        loan.repay(434);
        assertEquals(List.of(2L, 232L, 10L), next(loan));
        loan.repay(232);
        // Once every payment is made, the amount due is 0 and the day stays at the due day.
        assertEquals(List.of(3L, 0L, 10L), next(loan));
    }

    @Test
    void interestAccruesDailyOnTheWholeDebtRoundedUp() {
        Loan loan = new Loan(id("Bob"), 1000, 0.2, 10, 0);
        loan.accrueTo(1);
        // Accruing to the same day twice adds interest only once: 200 + 20% of 1200 = 440.
        loan.accrueTo(1);
        assertEquals(440, loan.interest());
        loan.accrueTo(3);
        // Day 2 adds 288 (20% of 1440) and day 3 adds 346 (345.6 rounded up). The running total
        // includes the 200 charged at start.
        assertEquals(List.of(1074L, 1074L, 3L), List.of(loan.interest(), loan.totalInterestCharged(), loan.lastAccruedDay()));
        // A whole product stays whole (900 x 27% = 243), a fraction is rounded up (150 x 27% = 40.5)
        assertEquals(List.of(243L, 41L), List.of(new Loan(id("Bob"), 900, 27 / 100.0, 10, 0).interest(),
                new Loan(id("Bob"), 150, 27 / 100.0, 10, 0).interest()));
    }

    @Test
    void paymentsCoverInterestBeforePrincipal() {
        Loan loan = new Loan(id("Bob"), 1000, 0.2, 10, 0);
        // 150 does not cover the 200 interest, so no principal is paid. 300 pays 100 of principal.
        assertEquals(List.of(0L, 100L), List.of(loan.principalPartOfPayment(150), loan.principalPartOfPayment(300)));
        loan.repay(150);
        assertEquals(List.of(1000L, 50L), List.of(loan.principal(), loan.interest()));
        loan.repay(100);
        assertEquals(List.of(950L, 0L), List.of(loan.principal(), loan.interest()));
        // repay returns the amount applied, 950, not the 5000 offered.
        assertEquals(950, loan.repay(5000));
        assertTrue(loan.isClosed());
    }

    @Test
    void aPeerLenderReceivesOnlyThePrincipalShare() {
        Console console = Console.start(world);
        console.run("join Bob", "join Carol", "bank Bob 1000");
        // Bob's account pays and Carol is the creditor.
        Loan loan = new Loan(id("Bob"), 1000, 0.2, 10, 0, 2, id("Bob"), id("Carol"), 1000);
        // Of the 700 taken from Bob only the 500 of principal reaches Carol. The 200 of interest
        // does not.
        assertEquals(700, NumismaticsCurrency.settleLoanPayment(loan, 700));
        assertEquals(List.of(300L, 500L), List.of(NumismaticsCurrency.count(id("Bob")), NumismaticsCurrency.count(id("Carol"))));
        // Only 300 is left in Bob's account, and all of it is principal, so Carol ends at 800 and
        // 200 stays owed.
        assertEquals(300, NumismaticsCurrency.settleLoanPayment(loan, 500));
        assertEquals(List.of(0L, 800L, 200L), List.of(NumismaticsCurrency.count(id("Bob")), NumismaticsCurrency.count(id("Carol")), loan.total()));
        // An empty payment account settles nothing.
        assertEquals(0, NumismaticsCurrency.settleLoanPayment(loan, 200));
    }

    @Test
    void closingALoanChangesTheScoreByTimelinessWithinTheLimit() {
        Console console = Console.start(world);
        LoanSavedData data = LoanSavedData.get(console.server());
        UUID bob = id("Bob");
        // Scores add up over the closes. Closing before due day 10 gives +20, on the due day +5
        // (25), and three days late -30 (-5).
        assertEquals(List.of(20, 25, -5), List.of(close(data, 9), close(data, 10), close(data, 13)));
        assertEquals(new LoanHistoryEntry(100, 20, 1, 10, 0, 13, 3), data.history(bob).get(2));
        data.setCreditScore(bob, 95);
        // 95 plus the on-time bonus would pass 100, so the score is capped at 100.
        assertEquals(100, close(data, 5));
        data.setCreditScore(bob, -90);
        // The jail flag is queued only when a close drives the score to the minimum. It is
        // consumed once by takePendingJail.
        assertFalse(data.takePendingJail(bob));
        assertEquals(-100, close(data, 12));
        assertTrue(data.takePendingJail(bob));
    }

    static int close(LoanSavedData data, long day) {
        // Each call makes a fresh 100-spur, 10-day loan from day 0 and closes it on the given day,
        // then returns the resulting score.
        Loan loan = new Loan(id("Bob"), 100, 0.2, 10, 0);
        data.put(loan);
        data.closeLoan(loan, day);
        return data.getCreditScore(id("Bob"));
    }

    @Test
    void solvencyCountsTheSpursOfNonAdminsOnly() {
        Console console = Console.start(world);
        // Admin's 100000 is left out of the total even after he goes offline. Bob's empty account
        // adds nothing, so the total is Carol's 500.
        console.run("join Admin op", "join Bob", "join Carol", "bank Admin 100000", "bank Carol 500", "leave Admin");
        ServerPlayer bob = console.server().getPlayerList().getPlayerByName("Bob");
        assertEquals(500, NumismaticsCurrency.totalSpursExcludingAdmins(console.server()));
        assertTrue(NumismaticsCurrency.isSolventForLoan(bob, 500));
        // A loan may equal the non-admin total but not exceed it.
        assertFalse(NumismaticsCurrency.isSolventForLoan(bob, 501));
        console.run("join Admin op");
        // An op passes the solvency check even for 1000000 spurs.
        assertTrue(NumismaticsCurrency.isSolventForLoan(console.server().getPlayerList().getPlayerByName("Admin"), 1_000_000));
    }
}
