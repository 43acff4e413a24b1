/*
 * Boots a server on a temporary world through Console and checks what mod loading leaves behind:
 * four blocks, the creative tab items, the display source bound to the rate controller's block
 * entity, three server-bound payload types and a generated server config file. A creative player
 * then places the three terminal blocks, takes three handheld items and opens each in turn. The
 * test collects the simple class name of each resulting client screen.
 */
package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {
    @TempDir
    Path world;

    @Test
    void loadingTheModRegistersItsContentCommandsAndScreens() {
        Console console = Console.start(world);
        // Block ids are looked up in the mod namespace, so a block registered under another id
        // fails with its own name as the message.
        for (String block : List.of("loan_terminal", "player_loan_terminal", "rate_controller", "pawnshop")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("mortgage", block)), block);
        }
        // The tab's display items are reduced to registry paths. The size check pins the tab to
        // exactly 11 entries, and the loop checks that each one is a mod-namespace item.
        List<String> tabItems = MortgageContent.CREATIVE_TAB.get().getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        assertEquals(11, tabItems.size());
        for (String item : tabItems) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("mortgage", item)), item);
        }
        assertSame(MortgageContent.RATE_HISTORY_DISPLAY_SOURCE.get(),
                DisplaySource.BY_BLOCK_ENTITY.get(MortgageContent.RATE_CONTROLLER_ENTITY.get()));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(TerminalInputPayload.TYPE));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(PeerLenderPayload.TYPE));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(PriceListUpdatePayload.TYPE));
        // No config was written before start, so the file's presence shows that startup creates
        // it.
        assertTrue(world.resolve("serverconfig/mortgage-server.toml").toFile().isFile());
        // Creative mode is needed because the price list refuses to open for a player outside
        // creative.
        console.run("join Alice", "gamemode Alice creative", "setblock 0 64 0 mortgage:loan_terminal",
                "setblock 1 64 0 mortgage:player_loan_terminal", "setblock 2 64 0 mortgage:pawnshop",
                "give Alice mortgage:loan_tablet", "give Alice mortgage:credit_history_tablet", "give Alice mortgage:price_list");
        List<String> screens = new ArrayList<>();
        // Each open is followed by a close, so the screen read next comes from that open and not
        // from a leftover.
        for (String open : List.of("click 0 64 0", "click 1 64 0", "click 2 64 0", "use mortgage:loan_tablet",
                "use mortgage:credit_history_tablet", "use mortgage:price_list")) {
            console.run("Alice " + open);
            screens.add(console.server().getPlayerList().getPlayerByName("Alice").client.screen.getClass().getSimpleName());
            console.run("Alice close");
        }
        // Both terminal blocks open the same screen class, so the list holds LoanTerminalScreen
        // twice.
        assertEquals(List.of("LoanTerminalScreen", "LoanTerminalScreen", "PawnshopScreen", "LoanTabletScreen",
                "CreditHistoryTabletScreen", "PriceListScreen"), screens);
        assertTrue(new ItemStack(MortgageContent.LOAN_TABLET.get()).getHoverName().getString().contains("Tablet"));
    }
}
