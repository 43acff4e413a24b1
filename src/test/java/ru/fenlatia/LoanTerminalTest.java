/*
 * Drives the loan terminal blocks through scripted client input: opening, typing into fields,
 * moving a bank card into slot 28, pressing buttons and choosing from the lender dropdown. Each
 * test checks the printed messages, the saved loans or requests, and bank balances. Other tests
 * cover blaze burners turned into terminals by assignment items, clamping of typed terms, card
 * checks and the conditions on peer lenders.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.bank.CardItem;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanTerminalTest {
    @TempDir
    Path world;
    Console console;

    private List<String> start(String... lines) {
        console = Console.start(world);
        return console.run(lines);
    }

    private ServerPlayer player(String name) {
        return console.server().getPlayerList().getPlayerByName(name);
    }

    private LoanTerminalScreen screen(String name) {
        return (LoanTerminalScreen) player(name).client.screen;
    }

    private static UUID id(String name) {
        return MinecraftServer.offlinePlayerId(name);
    }

    private int balance(String name) {
        // Reads the balance straight from the Numismatics bank, apart from the mod's own counting.
        return Numismatics.BANK.getAccount(id(name)).getBalance();
    }

    private static List<String> said(List<String> out) {
        // Lines that start with "[" are messages to a player or the console. Join notices and
        // command feedback are dropped.
        return out.stream().filter(line -> line.startsWith("[")).toList();
    }

    private LoanSavedData loans() {
        return LoanSavedData.get(console.server());
    }

    @Test
    void loanTerminalBorrowsAndRepays() {
        // Boxes 0, 1 and 2 take amount, term and payments. Shift-clicking slot 28 moves Alice's
        // bound card into the terminal, and button 0 borrows. Carol's 5000 spurs keep the economy
        // check satisfied.
        List<String> out = start("join Alice", "join Carol", "bank Carol 5000", "bank Alice 1000",
                "give Alice numismatics:card 1 Alice", "setblock 0 64 0 mortgage:loan_terminal", "Alice click 0 64 0",
                "Alice type 0 500", "Alice type 1 20", "Alice type 2 4", "Alice slot 28 shift", "Alice press 0");
        assertTrue(out.contains("[Alice] Loan approved: 500 spurs credited to your account."), out.toString());
        Loan loan = loans().get(id("Alice"));
        // The rate comes out as 0.27 without being typed.
        assertEquals(List.of(500L, 20L, 4, 0.27, id("Alice")), List.of(loan.principal(),
                loan.dueGameDay() - loan.startGameDay(), loan.paymentCount(), loan.dailyRate(), loan.paymentAccount()));
        LoanTerminalMenu shown = screen("Alice").getMenu();
        // 500 at 27% gives 635. The first of four payments is 125 of principal plus the 135 of
        // interest, which is 260.
        assertEquals(List.of(true, 635L, 260L), List.of(shown.hasLoan(), shown.loanTotal(), shown.nextPayment()));
        assertTrue(PawnshopTest.text(player("Alice")).contains("Next payment: 260 spurs (0/4 paid)"));
        // Button 1 pays the next installment and button 2 pays the rest.
        out = console.run("Alice press 1", "Alice press 2", "Alice close");
        assertEquals(List.of("[Alice] Payment of 260 spurs received. Remaining debt: 375 spurs.",
                "[Alice] Payment of 375 spurs received. Remaining debt: 0 spurs.",
                "[Alice] Your loan is fully repaid. Thank you for banking with us!"), out);
        assertNull(loans().get(id("Alice")));
        // 1000 + 500 − 260 − 375 = 865.
        assertEquals(865, balance("Alice"));
        // Closing the terminal gives the card back into the first slot.
        assertTrue(player("Alice").getInventory().items.get(0).getItem() instanceof CardItem);
    }

    @Test
    void playerLoanTerminalRequestsFromTheChosenLender() {
        // Lender dropdown at (230, 73); rows of 14 below it list Bob, Carol (not Alice herself)
        start("join Alice", "join Bob", "join Carol", "bank Bob 2000",
                "give Alice numismatics:card 1 Alice", "setblock 0 64 0 mortgage:player_loan_terminal",
                "Alice click 0 64 0", "Alice slot 28 shift", "Alice type 0 300", "Alice mouse 300 80", "Alice mouse 300 95");
        // Resizing the window runs init() again; the chosen lender stays chosen
        screen("Alice").init(player("Alice").client, 480, 270);
        // Only the amount was typed, so the request uses a 30-day term in 3 payments.
        assertEquals(List.of("[Bob] Alice asks you for a loan of 300 spurs for 30 days, in 3 payments. "
                + "Type /mortgage approve Alice or /mortgage reject Alice.", "[Alice] Loan request sent to Bob."),
                console.run("Alice press 0"));
        LoanSavedData.LoanRequest request = loans().getRequest(id("Alice"));
        assertEquals(List.of(id("Bob"), 300L, 30, 3), List.of(request.lender(), request.amount(),
                request.termDays(), request.paymentCount()));
        console.run("Bob /mortgage approve Alice");
        // Bob's approval moves 300 spurs from his 2000 to Alice.
        assertEquals(List.of(300, 1700), List.of(balance("Alice"), balance("Bob")));
    }

    @Test
    void assignedBlazeBurnerOpensItsTerminalUntilBroken() {
        List<String> out = start("join Alice", "setblock 4 64 0 create:blaze_burner",
                "give Alice mortgage:server_loan_assignment 2", "Alice click 4 64 0",
                "Alice useon mortgage:server_loan_assignment 4 64 0", "Alice useon mortgage:server_loan_assignment 4 64 0");
        BlockPos pos = new BlockPos(4, 64, 0);
        // The first click, before any assignment, prints nothing. The second use on an already
        // assigned burner is refused and does not use up the item.
        assertEquals(List.of("[Alice] This blaze burner now serves as a server loan terminal.",
                "[Alice] This blaze burner already serves this kind of loan."), said(out));
        // The goggles flag is set on an assigned burner.
        assertTrue(((BlazeBurnerBlockEntity) console.server().overworld().getBlockEntity(pos)).goggles);
        assertEquals(1, player("Alice").getInventory().items.get(0).getCount());
        console.run("Alice click 4 64 0");
        // A server assignment opens the terminal in bank lending mode.
        assertFalse(screen("Alice").getMenu().peerLendingMode());
        out = console.run("Alice close", "gamemode Alice creative", "give Alice mortgage:player_loan_assignment 1",
                "Alice useon mortgage:player_loan_assignment 4 64 0", "Alice click 4 64 0");
        // A player assignment replaces the server one on the same burner.
        assertEquals(List.of("[Alice] This blaze burner now serves as a player loan terminal."), said(out));
        assertTrue(screen("Alice").getMenu().peerLendingMode());
        // In creative mode using the item does not consume it, so slot 1 still holds one.
        assertEquals(1, player("Alice").getInventory().items.get(1).getCount());
        console.run("Alice close", "Alice break 4 64 0", "setblock 4 64 0 create:blaze_burner", "Alice click 4 64 0");
        // Breaking the burner deletes its assignment. A new burner placed there opens no screen.
        assertNull(BlazeBurnerAssignmentData.get(console.server().overworld()).get(pos));
        assertNull(player("Alice").client.screen);
    }

    @Test
    void typedTermsAreClampedAndShownBack() {
        start("join Alice", "setblock 0 64 0 mortgage:loan_terminal", "Alice click 0 64 0",
                "Alice type 0 0", "Alice type 1 0", "Alice type 2 0");
        LoanTerminalMenu menu = (LoanTerminalMenu) player("Alice").containerMenu;
        // Zero in any field is raised to 1.
        assertEquals(List.of(1L, 1L, 1L), List.of(menu.amount(), (long) menu.termDays(), (long) menu.paymentCount()));
        console.run("Alice type 0 99999999999", "Alice type 1 999999", "Alice type 2 999");
        // Upper bounds are 1000000000 spurs, 365 days and 365 payments.
        assertEquals(List.of(1_000_000_000L, 365L, 365L), List.of(menu.amount(), (long) menu.termDays(), (long) menu.paymentCount()));
        console.run("Alice type 0 7", "Alice type 1 5");
        // Payments are lowered to 5 to match the shorter 5-day term.
        assertEquals(List.of(7L, 5L, 5L), List.of(menu.amount(), (long) menu.termDays(), (long) menu.paymentCount()));
        List<EditBox> boxes = screen("Alice").children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The edit boxes are rewritten with the clamped values.
        assertEquals(List.of("7", "5", "5"), boxes.stream().map(EditBox::getValue).toList());
    }

    @Test
    void terminalRefusesMissingUnboundAndForeignCards() {
        // Three tries: no card, then an unbound card, then Bob's card. The last try also warns
        // Bob.
        List<String> out = start("join Alice", "join Bob", "join Carol", "bank Carol 5000",
                "setblock 0 64 0 mortgage:loan_terminal", "Alice click 0 64 0", "Alice press 0", "Alice close",
                "give Alice numismatics:card 1", "Alice click 0 64 0", "Alice slot 28 shift", "Alice press 0", "Alice close",
                "give Alice numismatics:card 1 Bob", "Alice click 0 64 0", "Alice slot 29 shift", "Alice press 0");
        assertEquals(List.of("[Alice] Insert your bound bank card.", "[Alice] Insert your bound bank card.",
                "[Bob] Security notice: someone tried to take a loan with your bank card.",
                "[Alice] This bank card belongs to another player."), said(out));
        // The first line is Bob's leave message, so the refusal is at index 1.
        out = console.run("leave Bob", "Alice press 0");
        assertEquals("[Alice] This bank card belongs to another player.", out.get(1));
        // The warning for Bob is queued while he is offline and delivered when he joins.
        assertEquals(List.of("Bob joined the game", "[Bob] Security notice: someone tried to take a loan with your bank card."),
                console.run("join Bob"));
        assertNull(loans().get(id("Alice")));
    }

    @Test
    void peerRequestNeedsAnOnlineLenderWithFunds() {
        // Pressing before choosing is refused. Row 108 is Carol, who has no funds. Row 95 is Bob,
        // but he leaves before the final press.
        List<String> out = start("join Alice", "join Bob", "join Carol", "bank Bob 2000",
                "give Alice numismatics:card 1 Alice", "setblock 0 64 0 mortgage:player_loan_terminal",
                "Alice click 0 64 0", "Alice slot 28 shift", "Alice press 0",
                "Alice mouse 300 80", "Alice mouse 300 108", "Alice press 0",
                "Alice mouse 300 80", "Alice mouse 300 95", "leave Bob", "Alice press 0");
        assertEquals(List.of("[Alice] Choose a lender first.", "[Alice] The lender does not have enough spurs.",
                "[Alice] That lender is not online."), said(out));
        // None of the three refusals leaves a pending request.
        assertNull(loans().getRequest(id("Alice")));
    }
}
