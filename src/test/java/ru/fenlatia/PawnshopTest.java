/*
 * Drives the pawnshop through a Console server: players shift-click inventory stacks into the
 * shop, press its sell button and read the screen text and their bank balance. Shared helpers
 * write a config before start, capture the text a screen draws, and read a Numismatics balance.
 * The tests cover selling with leftovers, config and event-bus price overrides, and the per-stack
 * rules of DebtCollection.evaluateStack. They also cover debt collection, where loan inventory
 * prices are replaced by pawnshop prices.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ithundxr.createnumismatics.Numismatics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PawnshopTest {
    @TempDir
    Path world;

    /**
     * The config file is written before Console.start so the server reads these values on its
     * first load; an empty string leaves every key at its default.
     */
    Console start(String config) throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/mortgage-server.toml"), config);
        return Console.start(world);
    }

    /**
     * Collects every string the open screen draws, in draw order, by rendering into an anonymous
     * 480 by 270 GuiGraphics that records text instead of drawing it.
     */
    static List<String> text(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        // Selects this player's client first, so the render uses this player's screen.
        player.client.makeCurrent();
        player.client.screen.render(new GuiGraphics(480, 270) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                out.add(text);
                return 0;
            }
        }, 0, 0, 0);
        return out;
    }

    /**
     * A player without a bank account counts as 0, so the assertion compares a number rather than
     * failing on null.
     */
    static int balance(ServerPlayer player) {
        var account = Numismatics.BANK.getAccount(player.getUUID());
        return account == null ? 0 : account.getBalance();
    }

    @Test
    void sellAllCreditsTheOfferRefusesCurrencyAndReturnsLeftovers() throws IOException {
        Console console = start("");
        console.run("join Alice", "setblock 1 64 0 mortgage:pawnshop", "give Alice minecraft:diamond_sword 1 enchanted",
                "give Alice minecraft:stick 10", "give Alice numismatics:spur 3", "Alice click 1 64 0");
        // Pressing button 0 on an empty shop only sends the refusal message.
        assertEquals(List.of("[Alice] There is nothing to sell."), console.run("Alice press 0"));
        // Menu slots 63 to 65 are the player's inventory slots 0 to 2, holding the sword, the ten
        // sticks and the three spurs.
        console.run("Alice slot 63 shift", "Alice slot 64 shift", "Alice slot 65 shift");
        ServerPlayer alice = console.server().getPlayerList().getPlayerByName("Alice");
        // 6050 is the enchanted diamond sword at 6000 plus ten sticks at 5 each; the three spurs
        // add nothing.
        assertTrue(text(alice).contains("Offer: 6050 spurs"));
        assertEquals(List.of("[Alice] Sold for 6050 spurs, credited to your bank account."), console.run("Alice press 0"));
        assertEquals(6050, balance(alice));
        assertTrue(text(alice).contains("Offer: 0 spurs"));
        // All three spurs remain in inventory slot 2, so the sale leaves currency untouched.
        assertEquals(3, alice.getInventory().getItem(2).getCount());
        console.run("give Alice minecraft:bread 2", "Alice slot 63 shift", "Alice close");
        // Closing the screen hands the unsold bread back into slot 0, which was freed when the
        // sword was sold.
        assertEquals(2, alice.getInventory().getItem(0).getCount());
        console.run("Alice click 1 64 0", "Alice slot 63 shift");
        // Moving the player about nine blocks from the pawnshop at x = 1 must close the screen on
        // the next tick and return the bread, as checked below.
        alice.teleportTo(alice.serverLevel(), 10.5, 64, 0.5, 0, 0);
        console.run("tick 1");
        assertNull(alice.client.screen);
        assertEquals("Bread", alice.getInventory().getItem(0).getHoverName().getString());
    }

    @Test
    void configuredPricesAndListenersOverrideAndZeroIsUnsellable() throws IOException {
        // Stick is priced at 7 by config and bread at 0, which marks bread as unsellable.
        Console console = start("[pawnshop]\nitemPrices = [\"minecraft:stick=7\", \"minecraft:bread=0\"]\n");
        // Raises the unit price of any stack whose hover name is Diamond to 42, which applies to
        // the two diamonds.
        Consumer<PawnshopItemPriceEvent> listener = event -> {
            if (event.stack().getHoverName().getString().equals("Diamond")) {
                event.setUnitPrice(42);
            }
        };
        NeoForge.EVENT_BUS.addListener(PawnshopItemPriceEvent.class, listener);
        try {
            console.run("join Alice", "setblock 1 64 0 mortgage:pawnshop", "give Alice minecraft:stick 10",
                    "give Alice minecraft:bread", "give Alice minecraft:diamond 2", "Alice click 1 64 0",
                    "Alice slot 63 shift", "Alice slot 64 shift");
            // One unsellable stack blocks the whole sale, and nothing is credited.
            assertEquals(List.of("[Alice] The pawnshop does not buy Bread."), console.run("Alice press 0"));
            ServerPlayer alice = console.server().getPlayerList().getPlayerByName("Alice");
            assertEquals(0, balance(alice));
            // Shift-clicking pawnshop slot 1 takes the bread back out, then menu slot 65 adds the
            // two diamonds from inventory slot 2.
            console.run("Alice slot 1 shift", "Alice slot 65 shift");
            // 154 is ten sticks at 7 plus two diamonds at 42, that is 70 + 84.
            assertEquals(List.of("[Alice] Sold for 154 spurs, credited to your bank account."), console.run("Alice press 0"));
            assertEquals(154, balance(alice));
        } finally {
            // Unregistered in finally so the listener does not leak into later tests that share
            // the event bus.
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void pricesFollowRarityEnchantmentTrashSimpleRecipesAndCurrency() throws IOException {
        Console console = start("[pawnshop]\nitemPrices = [\"numismatics:spur=9\"]\n");
        String[] gives = {"bread", "experience_bottle", "golden_apple", "dragon_egg", "dirt 1 enchanted",
            "enchanted_golden_apple 1 enchanted", "stick 1 enchanted", "packed_ice 1 enchanted",
            "diamond_sword 1 enchanted"};
        // One expected price per inventory slot. The tenth entry, 0, is the two spurs given after
        // the loop, priced 0 even though the config lists spur=9.
        long[] prices = {5, 200, 1200, 6000, 6000, 6000, 5, 5, 6000, 0};
        console.run("join A");
        for (String give : gives) {
            console.run("give A minecraft:" + give);
        }
        console.run("give A numismatics:spur 2");
        ServerPlayer player = console.server().getPlayerList().getPlayerByName("A");
        for (int slot = 0; slot < prices.length; slot++) {
            assertEquals(prices[slot], DebtCollection.evaluateStack(player.getInventory().getItem(slot),
                    player.level().getRecipeManager(), player.level().registryAccess()), "slot " + slot);
        }
    }

    @Test
    void debtCollectionTakesInventoryPricesThenPawnshopOverrides() throws IOException {
        // The loan config prices diamond at 100 and stick at 50; the pawnshop section then sets
        // stick to 7 and bread to 0.
        Console console = start("[loans]\ninventoryItemPrices = [\"minecraft:diamond=100\", \"minecraft:stick=50\"]\n"
                + "[pawnshop]\nitemPrices = [\"minecraft:stick=7\", \"minecraft:bread=0\"]\n");
        List<String> out = console.run("join Alice", "bank Alice 1000", "give Alice minecraft:diamond",
                "give Alice minecraft:stick 2", "give Alice minecraft:bread", "Alice tooltip 0",
                "/mortgage create Alice 1000 20 1 1", "time add 72000", "tick 20");
        // The tooltip of the diamond in slot 0 uses the loan inventory price of 100.
        assertTrue(out.contains("[tooltip] 100 spurs (dark_green)"), out::toString);
        // 114 is the diamond at 100 plus two sticks at the pawnshop price of 7; bread at 0 is not
        // sold.
        assertTrue(out.contains("[Alice] Debt collection: your items were sold for 114 spurs toward your overdue loan."), out::toString);
        ServerPlayer alice = console.server().getPlayerList().getPlayerByName("Alice");
        // The unsellable bread is left in inventory slot 2.
        assertEquals("Bread", alice.getInventory().getItem(2).getHoverName().getString());
    }
}
