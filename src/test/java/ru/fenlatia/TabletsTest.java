/*
 * Checks the three handheld screens (loan tablet, credit history tablet and price list) and the
 * client distinction medal, reading each screen's drawn text through PawnshopTest.text. Loans,
 * requests and score changes are made by console commands; then the item is used and the rendered
 * lines, the config values or the max health are compared. The price-list tests also show that
 * saving rewrites the pawnshop config file and that DebtCollection picks up new prices at once.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabletsTest {
    @TempDir
    Path world;

    ServerPlayer alice(Console console) {
        return console.server().getPlayerList().getPlayerByName("Alice");
    }

    /**
     * Uses the same text capture as the pawnshop tests, applied to whatever screen Alice has open.
     */
    List<String> text(Console console) {
        return PawnshopTest.text(alice(console));
    }

    @Test
    void loanTabletShowsTheLoanAndFollowsItsRepayment() {
        Console console = Console.start(world);
        console.run("join Alice", "join Bob", "bank Alice 5000", "bank Bob 5000", "give Alice mortgage:loan_tablet",
                "/mortgage create Alice 1000 20 10 2", "Alice /mortgage pay", "Alice use mortgage:loan_tablet");
        // The payment account line shows only the first eight characters of the UUID.
        String account = alice(console).getUUID().toString().substring(0, 8);
        // The first drawn line is skipped. Interest is 0 because no day has passed since the loan
        // start.
        assertEquals(List.of("Loan Tablet", "Server loan", "Original amount: 1000 spurs", "Principal: 500 spurs",
                "Interest: 0 spurs", "Total debt: 500 spurs", "Rate: 20% per day", "Start day: 0",
                "Due day: 10 (10 days left)", "Next installment: 500 spurs on day 10", "Payments: 1/2",
                "Payment account: " + account, "Creditor: Server"), text(console).subList(1, 14));
        console.run("Alice /mortgage pay 100000");
        // The screen stays open, and its next render reflects the repaid loan.
        assertTrue(text(console).contains("You have no active loan."));
        console.run("Alice close", "Alice /mortgage request Bob 100 5 1", "Bob /mortgage approve Alice",
                "Alice use mortgage:loan_tablet");
        // A loan approved by another player shows as a player loan, with that player as creditor.
        assertTrue(text(console).containsAll(List.of("Player loan", "Creditor: Bob")));
    }

    @Test
    void creditHistoryTabletListsClosedLoansAndScrolls() {
        Console console = Console.start(world);
        console.run("join Alice", "bank Alice 5000", "give Alice mortgage:credit_history_tablet");
        for (int i = 0; i < 6; i++) {
            // Each loan of 100 at 20% over one day is repaid at once, adding a closed loan with 20
            // interest.
            console.run("/mortgage create Alice 100 20 1 1", "Alice /mortgage pay 100000");
        }
        console.run("Alice use mortgage:credit_history_tablet");
        List<String> text = text(console);
        assertEquals("Credit score: 100 / 100", text.get(2));
        // The page covers loans 2 to 6 and starts with #2.
        assertEquals(List.of("#2: 100 spurs + 20 interest, 1 payments over 1 days", "Repaid after 0 days, 0 days overdue"),
                text.subList(3, 5));
        assertTrue(text.contains("Loans 2-6 of 6"));
        // Scrolling at the centre of the 480 by 270 render area moves the window back to loans 1
        // to 5.
        console.run("Alice scroll 240 135 1");
        assertTrue(text(console).containsAll(List.of("#1: 100 spurs + 20 interest, 1 payments over 1 days", "Loans 1-5 of 6")));
    }

    @Test
    void tabletsShowTheBanAndAMedalRestoresAHeartOfThePrisonCap() {
        Console console = Console.start(world);
        // A -100 score and 20 ticks imprison Alice. The release frees her, but the 180-day credit
        // ban remains and her max health stays capped.
        console.run("join Alice", "/mortgage score Alice -100", "tick 20", "/mortgage release Alice",
                "give Alice mortgage:loan_tablet", "give Alice mortgage:credit_history_tablet",
                "give Alice mortgage:client_distinction", "Alice use mortgage:loan_tablet");
        assertEquals(List.of("Credit ban: 180 days remaining.", "You have no active loan."), text(console).subList(2, 4));
        console.run("Alice close", "Alice use mortgage:credit_history_tablet");
        assertEquals(List.of("Credit score: -100 / 100", "Credit ban: 180 days remaining.", "No closed loans yet."),
                text(console).subList(2, 5));
        // A max health of 1.0 is the cap left after release; the medal then adds one heart, which
        // is 2 health points.
        assertEquals(1.0F, alice(console).getMaxHealth());
        console.run("Alice close", "Alice use mortgage:client_distinction");
        assertEquals(3.0F, alice(console).getMaxHealth());
    }

    @Test
    void priceListEditsRowsAcrossPagesAndSavesTheConfig() throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/mortgage-server.toml"), "[pawnshop]\nitemPrices = [\"minecraft:stick=1\", "
                + "\"minecraft:bread=2\", \"minecraft:dirt=3\", \"minecraft:sand=4\", \"minecraft:clay=5\", \"minecraft:torch=6\", "
                + "\"minecraft:gravel=7\", \"minecraft:diamond=8\"]\n");
        Console console = Console.start(world);
        console.run("join Alice", "give Alice mortgage:price_list");
        assertEquals(List.of("[Alice] The price list can only be edited in creative mode."), console.run("Alice use mortgage:price_list"));
        // After these edits the stick price is 10, bread is gone and iron_ingot=9 is added, as the
        // saved list below shows.
        console.run("gamemode Alice creative", "Alice use mortgage:price_list", "Alice type 1 10", "Alice press 9",
                "Alice press 1", "Alice type 2 minecraft:iron_ingot", "Alice type 3 9", "Alice press 3", "Alice press 1");
        // Button 10 saves. The count stays at 8 because one row was removed and one added.
        assertEquals(List.of("[Alice] Price list saved: 8 entries."), console.run("Alice press 10"));
        List<String> saved = List.of("minecraft:stick=10", "minecraft:dirt=3", "minecraft:sand=4", "minecraft:clay=5",
                "minecraft:torch=6", "minecraft:gravel=7", "minecraft:diamond=8", "minecraft:iron_ingot=9");
        assertEquals(saved, PawnshopPriceConfig.ITEM_PRICES.get());
        // The closing bracket shows that the new entry was written last in the file's list.
        assertTrue(Files.readString(world.resolve("serverconfig/mortgage-server.toml")).contains("\"minecraft:iron_ingot=9\"]"));
        console.run("give Alice minecraft:stick");
        // The stick lands in slot 1, next to the price list, and is valued at the new 10 without a
        // restart.
        assertEquals(10, DebtCollection.evaluateStack(alice(console).getInventory().getItem(1)));
    }

    @Test
    void priceListRefusesBadRowsAndSkipsEmptyOnes() {
        Console console = Console.start(world);
        console.run("join Alice", "gamemode Alice creative", "give Alice mortgage:price_list",
                "Alice use mortgage:price_list", "Alice press 0", "Alice press 1", "Alice type 0 stick", "Alice type 1 1");
        // Each row is refused in turn: an unknown item, a negative price, an empty price, and a
        // second stick row that duplicates row 0. The message echoes the row as typed.
        for (String[] row : new String[][] {{"minecraft:nothing", "5"}, {"stick", "-1"}, {"stick", ""}, {"stick", "2"}}) {
            console.run("Alice type 2 " + row[0], "Alice type 3 " + row[1]);
            assertEquals(List.of("[Alice] Invalid entry: " + row[0] + "=" + row[1] + ". Nothing was saved."), console.run("Alice press 5"));
            // A refused save leaves the config list empty.
            assertEquals(List.of(), PawnshopPriceConfig.ITEM_PRICES.get());
        }
        // Clearing both fields of the second row makes it empty, and empty rows are skipped on
        // save.
        console.run("Alice type 2", "Alice type 3");
        assertEquals(List.of("[Alice] Price list saved: 1 entries."), console.run("Alice press 5"));
        // The bare name stick is stored with its minecraft namespace.
        assertEquals(List.of("minecraft:stick=1"), PawnshopPriceConfig.ITEM_PRICES.get());
    }

    @Test
    void aMedalComesOnceAtTheScoreLimitAndRestoresADebtHeart() {
        Console console = Console.start(world);
        // The loan goes three days overdue before repayment, which costs one heart, so max health
        // drops to 18.
        console.run("join Alice", "bank Alice 5000", "/mortgage create Alice 100 20 1 1", "time add 72000", "tick 20",
                "Alice /mortgage pay 100000", "/mortgage score Alice 90");
        assertEquals(18.0F, alice(console).getMaxHealth());
        for (int i = 0; i < 2; i++) {
            // Two more clean loans, each followed by a leave and rejoin, bring the medal exactly
            // once, as the count of 1 shows.
            console.run("/mortgage create Alice 100 20 1 1", "Alice /mortgage pay 100000", "leave Alice", "join Alice");
        }
        assertEquals(1, alice(console).getInventory().getItem(0).getCount());
        console.run("Alice use mortgage:client_distinction");
        // Using the medal restores the lost heart and consumes the medal.
        assertEquals(20.0F, alice(console).getMaxHealth());
        assertTrue(alice(console).getInventory().getItem(0).isEmpty());
        console.run("give Alice mortgage:client_distinction", "Alice use mortgage:client_distinction");
        // At full health a second medal is not consumed.
        assertEquals(1, alice(console).getInventory().getItem(0).getCount());
    }
}
