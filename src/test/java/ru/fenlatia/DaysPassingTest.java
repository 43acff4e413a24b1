/*
 * Follows a loan past its start day. It covers payment reminders, overdue notices, daily interest,
 * debt collection that sells items and then lowers maximum health, jailing in a nether cell at the
 * minimum score, release, and auto repayment once the config enables it. Each test starts a fresh
 * console on a temporary world. loan() issues the loan on day 0, and days() moves the clock so
 * that the daily handler fires once. Messages are compared as exact lists, so a change in wording
 * or order fails the test.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DaysPassingTest {
    /**
     * Shared texts for the jail and release messages. Other tests expect the same sentences.
     */
    static final String JAILED = "[Bob] Your credit score hit the minimum. You are imprisoned for 365 days.";
    static final String RELEASED = "[Bob] Your sentence is over and your debt is settled. Credit ban: 180 days remaining.";
    @TempDir
    Path world;
    Console console;

    // Bob (not op, as many spurs in the bank as he borrows) takes a loan on day 0.
    private void loan(String terms, String... then) {
        // Terms read "amount rate term payments". For example, "100 20 3 1" is 100 spurs at 20% a
        // day for 3 days in 1 payment. The first token is reused as Bob's bank amount.
        console = Console.start(world);
        console.run("join Admin op", "join Bob", "bank Bob " + terms.split(" ")[0], "/mortgage create Bob " + terms);
        console.run(then);
    }

    // Jumps n days; the handler runs once on the last one.
    private List<String> days(int n) {
        // A day is 24000 ticks. Jumping to 20 ticks short of the target day and then ticking 20
        // crosses the day boundary exactly once. For n = 2 the jump is 47980 ticks and the tick
        // reaches 48000.
        return console.run("time add " + (n * 24000 - 20), "tick 20");
    }

    private ServerPlayer bob() {
        return console.server().getPlayerList().getPlayerByName("Bob");
    }

    private Loan debt() {
        return LoanSavedData.get(console.server()).get(bob().getUUID());
    }

    private static String overdue(long total) {
        return "[Bob] Your loan is overdue! Outstanding debt: " + total + " spurs. Repay it to avoid debt collection.";
    }

    private static String sold(long spurs) {
        return "[Bob] Debt collection: your items were sold for " + spurs + " spurs toward your overdue loan.";
    }

    private static String health(String max) {
        return "[Bob] Debt collection: your maximum health is now " + max + ".";
    }

    @Test
    void daysPassingRemindWarnSellItemsTakeHeartsAndAutoRepay() throws Exception {
        // 100 at 20% starts at 120 with the first day's interest included. Each day adds 20% of
        // the whole debt, rounded up: 144, 173, 208 on due day 3, then 250 and 300.
        loan("100 20 3 1", "give Bob minecraft:stick 13");
        assertEquals(List.of(), days(2));
        assertEquals(List.of("[Bob] Payment day: you owe 208 spurs, 0 days left, 1 payments remaining. Next installment: 208 spurs.",
                overdue(208)), days(1));
        assertEquals(List.of(overdue(250)), days(1));
        // Collection starts two days past due. The 13 sticks sell for 65, which leaves 235 owed.
        assertEquals(List.of(overdue(300), sold(65)), days(1));
        // 235 × 1.2 = 282. There is nothing left to sell, so this day costs a heart instead and
        // maximum health drops from 20 to 18.
        assertEquals(List.of(overdue(282), health("18.0")), days(1));
        assertEquals(18.0F, bob().getMaxHealth());
        // Stopping the server writes the config file. The flag is flipped on disk and then a new
        // console loads it.
        console.run("stop");
        Path config = world.resolve("serverconfig/mortgage-server.toml");
        Files.writeString(config, Files.readString(config).replace("autoRepayment = false", "autoRepayment = true"));
        console = Console.start(world);
        // The first deposit alone triggers no repayment.
        assertEquals(List.of("Bob joined the game"), console.run("join Bob", "bank Bob 50", "tick 20"));
        assertEquals(List.of("[Bob] New funds in your account covered your debt: the loan has been repaid automatically."),
                console.run("bank Bob 50", "tick 20"));
        assertNull(debt());
        // After the second deposit the 282 debt is taken automatically and 18 spurs remain with
        // Bob.
        assertEquals(18, NumismaticsCurrency.count(bob()));
        // Closing the loan late leaves Bob's score at -30.
        assertEquals(-30, LoanSavedData.get(console.server()).getCreditScore(bob().getUUID()));
    }

    @Test
    void scoreAtTheLimitJailsInANetherCellUntilDay365() {
        loan("100 20 3 1", "give Bob minecraft:diamond 3", "give Bob minecraft:stick 10");
        // A score of -100 does not jail at once. The jail message appears on the following tick.
        assertEquals(List.of("[console] Credit score of Bob set to -100 (limit 100).", JAILED),
                console.run("/mortgage score Bob -100", "tick 20"));
        ServerLevel nether = console.server().getLevel(Level.NETHER);
        ServerPlayer bob = bob();
        assertSame(nether, bob.level());
        // The cell position is fixed at x 2.5, y 122, z 2.5 in the nether.
        assertEquals(List.of(2.5, 122.0, 2.5), List.of(bob.getX(), bob.getY(), bob.getZ()));
        assertEquals(GameType.ADVENTURE, bob.gameMode.getGameModeForPlayer());
        assertEquals(List.of(1.0F, 1.0F), List.of(bob.getHealth(), bob.getMaxHealth()));
        assertTrue(bob.getInventory().isEmpty());
        var chest = (ChestBlockEntity) nether.getBlockEntity(new BlockPos(1, 122, -2));
        // The inventory is emptied into the cell's chest, one stack per slot and in inventory
        // order.
        assertEquals("3 minecraft:diamond 10 minecraft:stick", chest.getItem(0) + " " + chest.getItem(1));
        // 545 days of ban are 365 days in prison plus the 180 days of credit ban that follow
        // release.
        assertEquals(545, LoanSavedData.get(console.server()).creditBanDaysRemaining(bob.getUUID(), 0));
        // The cell and its chests can be neither broken nor used; the next block can.
        assertEquals(List.of("(minecraft:bedrock at BlockPos[x=0, y=121, z=0] was not broken)",
                "(minecraft:chest at BlockPos[x=1, y=122, z=-2] was not broken)"),
                console.run("Bob break 0 121 0", "Bob break 1 122 -2", "Bob break 5 122 2"));
        assertSame(Blocks.BEDROCK, nether.getBlockState(new BlockPos(0, 121, 0)).getBlock());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(bob, InteractionHand.MAIN_HAND,
                new BlockPos(1, 122, -2))).isCanceled());
        // Dying in prison respawns Bob in the nether cell with his maximum health still 1.
        console.run("Bob die", "tick 20");
        assertSame(nether, bob().level());
        assertEquals(1.0F, bob().getMaxHealth());
        // Debt collection still takes hearts from a prisoner, counted from his health before prison
        assertEquals(List.of(overdue(300), health("1.0")), days(5));
        // Day 364: Bob is still in prison one day before the 365 days end.
        days(359);
        assertSame(nether, bob().level());
        // On day 365 Bob is released, the debt is settled and the loan is moved into history.
        assertEquals(List.of(RELEASED), days(1));
        assertSame(console.server().overworld(), bob().level());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(bob().getX(), bob().getY(), bob().getZ()));
        assertEquals(GameType.SURVIVAL, bob().gameMode.getGameModeForPlayer());
        assertNull(debt());
        assertEquals(1, LoanSavedData.get(console.server()).history(bob().getUUID()).size());
    }

    @Test
    void loginAndRespawnReapplyPenaltyDeliverMedalsJailAndRelease() {
        // Bob pays the loan off with a score of 90 and then goes offline, so the later effects are
        // checked on rejoin.
        loan("100 20 3 1", "/mortgage score Bob 90", "Bob /mortgage pay", "leave Bob");
        LoanSavedData data = LoanSavedData.get(console.server());
        // The notice is queued while Bob is offline and is delivered when he joins.
        data.queueLoanAttemptNotification(console.server().getProfileCache().get("Bob").get().getId());
        assertEquals(List.of("Bob joined the game", "[Bob] Security notice: someone tried to take a loan with your bank card."),
                console.run("join Bob"));
        // An item paid out while Bob was offline is in his first slot after joining.
        assertEquals("1 mortgage:client_distinction", bob().getInventory().getItem(0).toString());
        // The penalty is applied directly. The next assertion shows that the reduced maximum
        // health survives death.
        data.applyHealthPenalty(bob());
        assertEquals(List.of("Bob died"), console.run("Bob die"));
        assertEquals(18.0F, bob().getMaxHealth());
        assertEquals(List.of("Bob left the game", "[console] Credit score of Bob set to -100 (limit 100).", "Bob joined the game", JAILED),
                console.run("leave Bob", "/mortgage score Bob -100", "join Bob"));
        // 8760000 ticks are 365 × 24000. After the jump, rejoining is enough to release Bob.
        assertEquals(List.of("Bob left the game", "Bob joined the game", RELEASED), console.run("leave Bob", "time add 8760000", "join Bob"));
    }

    @Test
    void interestAccruesEveryDayAlsoOverAJump() {
        loan("1000 20 10 1");
        // 1000 plus 20% gives 1200 right after issue.
        assertEquals(1200, debt().total());
        days(1);
        // A second tick on the same day adds no interest. The total stays 1440.
        console.run("tick 20");
        assertEquals(1440, debt().total());
        days(3);
        // A three-day jump still accrues every day: 1440 → 1728 → 2074 (2073.6 rounded up) → 2489
        // (2488.8 rounded up).
        assertEquals(2489, debt().total());
    }

    @Test
    void remindersOnlyOnInstallmentDaysAndOnceOverdueNoticeOnceADay() {
        // With a 4-day term in 2 payments, the installment days are 2 and 4. Days 1 and 3 print
        // nothing.
        loan("100 20 4 2");
        assertEquals(List.of(), days(1));
        // 173 owed. The next installment of 123 is 50 of principal plus all 73 of interest, which
        // leaves 50.
        assertEquals(List.of("[Bob] Payment day: you owe 173 spurs, 2 days left, 2 payments remaining. Next installment: 123 spurs."),
                days(1));
        // The extra tick makes the due day's reminder run first, so the payment line comes out
        // alone.
        assertEquals(List.of("[Bob] Payment of 123 spurs received. Remaining debt: 50 spurs."), console.run("tick 20", "Bob /mortgage pay"));
        assertEquals(List.of(), days(1));
        // 50 grows to 60 and then 72 on day 4. This is the last due day, so the overdue notice
        // comes with the reminder.
        assertEquals(List.of("[Bob] Payment day: you owe 72 spurs, 0 days left, 1 payments remaining. Next installment: 72 spurs.",
                overdue(72)), days(1));
        // The overdue notice is sent only once per day. A repeated tick that day prints nothing.
        assertEquals(List.of(), console.run("tick 20"));
        // 72 × 1.2 = 86.4, rounded up to 87.
        assertEquals(List.of(overdue(87)), days(1));
    }

    @Test
    void collectionFromTwoDaysPastDueOncePerDaySellingOneItemAtATime() {
        loan("100 20 1 1", "give Bob minecraft:stick 10", "give Bob numismatics:spur");
        // Due day 1. Day 2 only warns with 173 owed, because collection waits until two days past
        // due.
        assertEquals(List.of(overdue(173)), days(2));
        // Day 3: 208 owed. Ten sticks sell for 50, leaving 158. The spur stack is not sold.
        assertEquals(List.of(overdue(208), sold(50)), days(1));
        assertEquals(158, debt().total());
        assertEquals(List.of("Gave 64 minecraft:stick to Bob"), console.run("give Bob minecraft:stick 64", "tick 20"));
        assertEquals(64, bob().getInventory().getItem(0).getCount());
        // 158 × 1.2 = 189.6, so 190 is owed. Only 38 of the 64 sticks are sold to cover it, and 26
        // stay.
        assertEquals(List.of(overdue(190), sold(190)), days(1));
        assertNull(debt());
        assertEquals("26 minecraft:stick 1 numismatics:spur", bob().getInventory().getItem(0) + " " + bob().getInventory().getItem(1));
    }

    @Test
    void aDayWithSalesCostsNoHeartAndHeartsStopAtHalfAHeart() {
        loan("1000 20 1 1", "give Bob minecraft:stick 3");
        // A four-day jump with three sticks brings one notice, one sale of 15 and one heart lost.
        assertEquals(List.of(overdue(2489), sold(15), health("18.0")), days(4));
        // After twenty more days maximum health sits at 1.0, the floor of half a heart.
        assertEquals(health("1.0"), days(20).get(1));
        // At the floor, a day produces only the overdue notice.
        assertEquals(1, days(1).size());
        assertEquals(1.0F, bob().getMaxHealth());
    }
}
