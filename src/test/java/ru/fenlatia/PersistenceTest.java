/*
 * Checks that the mod's saved data survives a server restart. It also checks that the server
 * config file governs loan rules and rewrites invalid values, and that saves written with older
 * NBT keys load into the current Loan and MortgageRateData fields. The restart test serializes
 * LoanSavedData, MortgageRateData and the overworld BlazeBurnerAssignmentData to bytes before
 * stopping. It then starts a new Console on the same world directory and compares the bytes, along
 * with every Numismatics bank balance.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ithundxr.createnumismatics.Numismatics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path world;

    @Test
    void stopAndStartKeepsTheModsState() throws IOException {
        Console console = Console.start(world);
        // The commands give every list key checked below at least one entry: a server loan for
        // Bob, Dave's request to Carol, a -100 score for Pat, a blaze burner assigned as a loan
        // terminal, and Eve's score raised to 95 before she repays a loan in full.
        console.run("join Admin op", "join Bob", "join Carol", "join Dave", "join Eve", "join Pat", "bank Carol 5000",
                "bank Eve 300", "/mortgage create Bob 1000 20 10 2", "Dave /mortgage request Carol 300 5 1",
                "/mortgage rate 40", "/mortgage score Pat -100", "tick 20", "setblock 3 64 3 create:blaze_burner",
                "give Admin mortgage:server_loan_assignment", "Admin useon mortgage:server_loan_assignment 3 64 3",
                "/mortgage score Eve 95", "/mortgage create Eve 1000 20 10 1", "Eve /mortgage pay 100000");
        MinecraftServer server = console.server();
        // Called directly so that Bob gets a HealthPenalties entry.
        LoanSavedData.get(server).applyHealthPenalty(server.getPlayerList().getPlayerByName("Bob"));
        CompoundTag loans = LoanSavedData.get(server).save(new CompoundTag(), null);
        for (String key : List.of("Loans", "Requests", "Histories", "CreditScores", "CreditBans", "Prisoners",
                "PendingMedals", "HealthPenalties")) {
            assertFalse(loans.getList(key, Tag.TAG_COMPOUND).isEmpty(), key);
        }
        // The 20 ticks after the rate is set to 40 record a single history entry.
        assertEquals(List.of(40), MortgageRateData.get(server).rateHistory());
        byte[][] saved = snapshot(server);
        Map<UUID, Integer> balances = balances();
        // Eve's 300 spurs, plus the 1000 loan, minus the full repayment leave 100.
        assertEquals(100, balances.get(server.getPlayerList().getPlayerByName("Eve").getUUID()));
        console.run("stop");

        // The same world directory is reused, so this start reads what the stopped server saved.
        console = Console.start(world);
        assertArrayEquals(saved, snapshot(console.server()));
        assertEquals(balances, balances());
        // Only lines from the joins and the requests listing appear. Clicking the assigned blaze
        // burner prints nothing, so it is checked by the screen it opens.
        assertEquals(List.of("Admin joined the game", "Carol joined the game", "Dave joined the game",
                "[Carol] Dave asks for 300 spurs for 5 days, 1 payments."),
                console.run("join Admin op", "join Carol", "join Dave", "Carol /mortgage requests", "Admin click 3 64 3"));
        assertInstanceOf(LoanTerminalScreen.class, console.server().getPlayerList().getPlayerByName("Admin").client.screen);
    }

    /**
     * Each SavedData is written to the same scratch file and read back at once, because the next
     * iteration overwrites it. The save call gets a null registry provider.
     */
    private byte[][] snapshot(MinecraftServer server) throws IOException {
        List<SavedData> all = List.of(LoanSavedData.get(server), MortgageRateData.get(server),
                BlazeBurnerAssignmentData.get(server.overworld()));
        byte[][] bytes = new byte[all.size()][];
        for (int i = 0; i < bytes.length; i++) {
            NbtIo.write(all.get(i).save(new CompoundTag(), null), world.resolve("snapshot"));
            bytes[i] = Files.readAllBytes(world.resolve("snapshot"));
        }
        return bytes;
    }

    /**
     * Copies the current balance of every account in the bank's account map, keyed by account
     * UUID.
     */
    private static Map<UUID, Integer> balances() {
        Map<UUID, Integer> balances = new HashMap<>();
        Numismatics.BANK.accounts.forEach((id, account) -> balances.put(id, account.getBalance()));
        return balances;
    }

    @Test
    void configFileGovernsTheRulesAndBadValuesFallBack() throws IOException {
        Path file = world.resolve("serverconfig/mortgage-server.toml");
        Files.createDirectories(file.getParent());
        // maxTermDays 10 is a valid value, and creditScoreLimit 0 is not.
        Files.writeString(file, "[loans]\nmaxTermDays = 10\ncreditScoreLimit = 0\n");
        Console console = Console.start(world);
        assertEquals(List.of("Bob joined the game",
                "[console] Invalid loan terms: check the amount, the term and the number of payments.",
                "[console] Credit score of Bob set to 30 (limit 100)."),
                console.run("join Bob", "/mortgage create Bob 1000 20 20 2", "/mortgage score Bob 30"));
        String text = Files.readString(file);
        // The file is rewritten with the fallback 100, and the valid value is kept.
        assertTrue(text.contains("maxTermDays = 10") && text.contains("creditScoreLimit = 100"), text);
    }

    @Test
    void olderSaveKeysStillLoad() throws IOException {
        UUID bob = MinecraftServer.offlinePlayerId("Bob");
        // The loan tag is built with the old keys only; none of the newer fields are present.
        CompoundTag loan = new CompoundTag();
        loan.putUUID("Borrower", bob);
        loan.putLong("Principal", 1000);
        loan.putLong("Interest", 150);
        loan.putDouble("DailyRate", 0.2);
        loan.putLong("DueDay", 10);
        loan.putLong("LastAccruedDay", 3);
        ListTag list = new ListTag();
        list.add(loan);
        CompoundTag loans = new CompoundTag();
        loans.put("Loans", list);
        CompoundTag rate = new CompoundTag();
        rate.putInt("RatePercent", 40);
        // The old rate history holds one entry per day.
        rate.putIntArray("DailyRateHistory", new int[] {30, 200});
        rate.putLong("LastHistoryDay", 3);
        Files.createDirectories(world.resolve("data"));
        NbtIo.write(loans, world.resolve("data/mortgage_loans.dat"));
        NbtIo.write(rate, world.resolve("data/mortgage_rate.dat"));

        Console console = Console.start(world);
        Loan loaded = LoanSavedData.get(console.server()).get(bob);
        // The total is principal plus interest, 1000 + 150, and LastAccruedDay becomes the start
        // day. The payment and creditor accounts both default to the borrower, the payment count
        // to 1 and the observed balance to -1.
        assertEquals(List.of(1000L, 1150L, 3L, 10L, 1, bob, bob, 150L, -1L),
                List.of(loaded.initialPrincipal(), loaded.total(), loaded.startGameDay(), loaded.dueGameDay(),
                        loaded.paymentCount(), loaded.paymentAccount(), loaded.creditorAccount(),
                        loaded.totalInterestCharged(), loaded.lastObservedBankBalance()));
        MortgageRateData rates = MortgageRateData.get(console.server());
        List<Integer> history = rates.rateHistory();
        // Each old daily entry expands to 20 per-minute entries, so two days give 40. Indexes 0 to
        // 19 carry 30, and index 20 starts the second day, whose 200 reads back as 100. 79 is 3 ×
        // 20 + 19, the last minute of day 3.
        assertEquals(List.of(40, 40, 30, 30, 100, 79L), List.of(rates.ratePercent(), history.size(), history.get(0),
                history.get(19), history.get(20), rates.lastHistoryMinute()));
    }
}
