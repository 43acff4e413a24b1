/*
 * Exercises the /mortgage subcommands end to end through the console. These are create, pay,
 * cancel, rate, score, clearhistory, release, and peer requests with their approval or rejection.
 * start() joins an op, a borrower and a lender holding 5000 spurs. Each test then compares the
 * exact printed lines and checks the saved loan data, balances and player state.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanCommandsTest {
    /**
     * Shared refusal and success texts that several runs expect word for word.
     */
    static final String BAD_TERMS = "[console] Invalid loan terms: check the amount, the term and the number of payments.";
    static final String ISSUED = "[console] Loan issued to Bob.";
    @TempDir
    Path world;
    Console console;

    /**
     * Offline servers derive player UUIDs from names, so data can be looked up by name even while
     * the player is offline.
     */
    static UUID id(String name) {
        return MinecraftServer.offlinePlayerId(name);
    }

    LoanSavedData data() {
        return LoanSavedData.get(console.server());
    }

    void start() {
        console = Console.start(world);
        // Carol's 5000 spurs are what the economy-size check measures against. That is why 5001 is
        // refused and 1000 is accepted below.
        console.run("join Admin op", "join Bob", "join Carol", "bank Carol 5000");
    }

    void jailBob() {
        assertEquals(List.of("[console] Credit score of Bob set to -100 (limit 100).",
                "[Bob] Your credit score hit the minimum. You are imprisoned for 365 days."),
                console.run("/mortgage score Bob -100", "tick 20"));
    }

    @Test
    void createIssuesALoanOrRefuses() {
        start();
        // Lowers the rate cap to 50 so that the 60% request is refused.
        MortgageConfig.MAX_DAILY_RATE_PERCENT.set(50);
        // Refusals in order: 60% exceeds the cap. 5 payments do not fit 3 days. 3 spurs cannot be
        // split into 5 payments. 366 days is too long. 1000000001 is too much. 5001 is more than
        // the economy holds, and that refusal goes to both Bob and the console. Non-op Bob gets a
        // parse error. Then the loan is issued, and the 10-spur loan is refused as a second open
        // loan.
        assertEquals(List.of("[console] The daily interest rate cannot exceed 50%.", BAD_TERMS, BAD_TERMS, BAD_TERMS, BAD_TERMS,
                "[Bob] The bank cannot issue this loan: the server economy does not hold enough spurs.",
                "[console] The bank cannot issue this loan: the server economy does not hold enough spurs.",
                "[Bob] Incorrect argument for command at position 9: mortgage <--[HERE]",
                "[Bob] Loan approved: 1000 spurs at 20% per day for 10 days, in 2 payments.", ISSUED,
                "[console] The borrower already has an open loan."),
                console.run("/mortgage create Bob 1000 60 10 2", "/mortgage create Bob 1000 20 3 5", "/mortgage create Bob 3 20 10 5",
                        "/mortgage create Bob 1000 20 366 2", "/mortgage create Bob 1000000001 20 10 2", "/mortgage create Bob 5001 20 10 2",
                        "Bob /mortgage create Bob 1000 20 10 2", "/mortgage create Bob 1000 20 10 2", "/mortgage create Bob 10 20 10 2"));
        Loan loan = data().get(id("Bob"));
        assertEquals(1000, NumismaticsCurrency.count(id("Bob")));
        // Interest of 200 is charged at issue, one day at 20% of 1000. For a bank loan the
        // creditor account is the borrower's own id.
        assertEquals(List.of(1000L, 200L, 10L, 2, 0.2, id("Bob")), List.of(loan.principal(), loan.interest(), loan.dueGameDay(),
                loan.paymentCount(), loan.dailyRate(), loan.creditorAccount()));
    }

    @Test
    void payRepaysInstallmentThenRestAndClosesIntoHistory() {
        start();
        // Order: no loan yet. Then the loan is issued. A plain pay covers the first installment of
        // 700, which is 500 principal and 200 interest. Pay 100000 takes only the 300 Bob still
        // holds. An empty account is refused. After a deposit of 500 the last 200 closes the loan.
        assertEquals(List.of("[Bob] You have no active loan.", "[Bob] Loan approved: 1000 spurs at 20% per day for 10 days, in 2 payments.",
                ISSUED, "[Bob] Payment of 700 spurs received. Remaining debt: 500 spurs.",
                "[Bob] Payment of 300 spurs received. Remaining debt: 200 spurs.", "[Bob] Not enough spurs in the payment account.",
                "[Bob] Payment of 200 spurs received. Remaining debt: 0 spurs.",
                "[Bob] Your loan is fully repaid. Thank you for banking with us!"),
                console.run("Bob /mortgage pay", "/mortgage create Bob 1000 20 10 2", "Bob /mortgage pay", "Bob /mortgage pay 100000",
                        "Bob /mortgage pay", "bank Bob 500", "Bob /mortgage pay 100000"));
        assertNull(data().get(id("Bob")));
        assertEquals(300, NumismaticsCurrency.count(id("Bob")));
        // The entry keeps principal, interest, payments and term. The two zeros at the end show it
        // closed on day 0 with no delay.
        assertEquals(List.of(new LoanHistoryEntry(1000, 200, 2, 10, 0, 0, 0)), data().history(id("Bob")));
        // Repaying before the due day raises the score by 20.
        assertEquals(20, data().getCreditScore(id("Bob")));
    }

    @Test
    void cancelRemovesTheLoan() {
        start();
        console.run("/mortgage create Bob 1000 20 10 2");
        // Cancelling keeps no history and takes back none of the 1000 spurs. The second cancel
        // finds no loan, and an unknown name finds no player.
        assertEquals(List.of("[Bob] Your loan has been cancelled by the bank.", "[console] This player has no loan to cancel.",
                "[console] No player was found"), console.run("/mortgage cancel Bob", "/mortgage cancel Bob", "/mortgage cancel Nobody"));
        assertNull(data().get(id("Bob")));
        assertEquals(List.of(), data().history(id("Bob")));
        assertEquals(1000, NumismaticsCurrency.count(id("Bob")));
    }

    @Test
    void rateIsSetWithinTheConfigMaximum() {
        start();
        MortgageConfig.MAX_DAILY_RATE_PERCENT.set(50);
        assertEquals(List.of("[console] The daily interest rate cannot exceed 50%.", "[console] Daily interest rate set to 40%."),
                console.run("/mortgage rate 60", "/mortgage rate 40"));
        // The new rate is stored in world saved data, not in the config.
        assertEquals(40, MortgageRateData.get(console.server()).ratePercent());
    }

    @Test
    void scoreIsSetWithinTheLimitAndJailsAtMinusLimit() {
        start();
        // 101 is outside ±100 and is refused. An unknown name is reported before any change.
        assertEquals(List.of("[console] Credit score must be between -100 and 100.", "[console] Credit score of Bob set to 50 (limit 100).",
                "[console] That player does not exist"),
                console.run("/mortgage score Bob 101", "/mortgage score Bob 50", "/mortgage score Nobody 5"));
        assertEquals(50, data().getCreditScore(id("Bob")));
        jailBob();
        assertEquals(-100, data().getCreditScore(id("Bob")));
        assertTrue(data().isJailed(id("Bob")));
    }

    @Test
    void clearHistoryKeepsTheBanOfAPrisonerOnly() {
        start();
        console.run("/mortgage create Bob 100 20 10 2");
        jailBob();
        // Clearing a prisoner's history resets his score to 0 but leaves his 545-day ban in place.
        assertEquals(List.of("[console] Credit history of Bob has been cleared."), console.run("/mortgage clearhistory Bob"));
        assertEquals(0, data().getCreditScore(id("Bob")));
        assertEquals(545, data().creditBanDaysRemaining(id("Bob"), 0));
        // Release settles the open loan into history. After that a second clear empties the
        // history and lifts the ban, so a new loan is issued.
        console.run("/mortgage release Bob");
        assertEquals(1, data().history(id("Bob")).size());
        console.run("/mortgage clearhistory Bob");
        assertEquals(List.of(), data().history(id("Bob")));
        assertEquals(List.of("[Bob] Loan approved: 100 spurs at 20% per day for 10 days, in 2 payments.", ISSUED),
                console.run("/mortgage create Bob 100 20 10 2"));
    }

    @Test
    void releaseSettlesTheDebtAndBansForHalfAYear() {
        start();
        console.run("/mortgage create Bob 100 20 10 2");
        assertEquals(List.of("[console] Bob is not in prison."), console.run("/mortgage release Bob"));
        jailBob();
        // Early release settles the debt and starts the 180-day ban. Both a bank loan and a peer
        // request are then refused with the remaining days.
        assertEquals(List.of("[Bob] You have been released early and your debt is settled. Credit ban: 180 days remaining.",
                "[console] Bob has been released from prison.", "[console] Credit ban: 180 days remaining.",
                "[Bob] Credit ban: 180 days remaining."),
                console.run("/mortgage release Bob", "/mortgage create Bob 100 20 10 2", "Bob /mortgage request Carol 100 10 2"));
        ServerPlayer bob = console.server().getPlayerList().getPlayerByName("Bob");
        assertFalse(data().isJailed(id("Bob")));
        assertNull(data().get(id("Bob")));
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        // A released player is put back into survival at the overworld point 0.5, 64.
        assertEquals(List.of(console.server().overworld(), 0.5, 64.0), List.of(bob.level(), bob.getX(), bob.getY()));
    }

    @Test
    void peerRequestIsApprovedOrRejectedByTheLender() {
        start();
        String request = "[Dave] Bob asks you for a loan of 100 spurs for 10 days, in 2 payments. Type /mortgage approve Bob or /mortgage reject Bob.";
        // Order: Dave joins with no spurs and the rate is set to 30. Bob cannot ask himself. His
        // request to Dave is sent, and a second request is refused while one is pending. Dave sees
        // it listed. Carol has nothing to approve. Dave cannot fund it, so he rejects it, and then
        // his list is empty.
        assertEquals(List.of("Dave joined the game", "[console] Daily interest rate set to 30%.", "[Bob] You cannot borrow from yourself.",
                request, "[Bob] Loan request sent to Dave.", "[Bob] You already have an open loan or a pending request.",
                "[Dave] Bob asks for 100 spurs for 10 days, 2 payments.", "[Carol] No loan request from this player.",
                "[Dave] The lender does not have enough spurs.", "[Bob] Dave rejected your loan request.",
                "[Dave] You rejected the loan request from Bob.", "[Dave] You have no pending loan requests."),
                console.run("join Dave", "bank Bob 0", "/mortgage rate 30", "Bob /mortgage request Bob 100 10 2", "Bob /mortgage request Dave 100 10 2",
                        "Bob /mortgage request Carol 100 10 2", "Dave /mortgage requests", "Carol /mortgage approve Bob",
                        "Dave /mortgage approve Bob", "Dave /mortgage reject Bob", "Dave /mortgage requests"));
        // A rejection removes the pending request.
        assertNull(data().getRequest(id("Bob")));
        console.run("Bob /mortgage request Carol 100 10 2");
        assertEquals(id("Carol"), data().getRequest(id("Bob")).lender());
        assertEquals(List.of("[Carol] You lent Bob 100 spurs.", "[Bob] Carol lent you 100 spurs."), console.run("Carol /mortgage approve Bob"));
        Loan loan = data().get(id("Bob"));
        // The loan takes the 30% rate set earlier and names Carol as creditor. 100 spurs move from
        // Carol's 5000 to Bob.
        assertEquals(List.of(id("Carol"), 0.3, 4900L, 100L), List.of(loan.creditorAccount(), loan.dailyRate(),
                NumismaticsCurrency.count(id("Carol")), NumismaticsCurrency.count(id("Bob"))));
        assertNull(data().getRequest(id("Bob")));
    }
}
