package ru.fenlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {
    @TempDir
    Path world;

    @Test
    void loadingTheModRegistersItsContentCommandsAndScreens() {
        Console console = Console.start(world);
        assertEquals("mortgage", ModLoader.mods().get(0).getModId());
        for (String block : List.of("loan_terminal", "player_loan_terminal", "rate_controller", "pawnshop")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("mortgage", block)), block);
        }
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
        for (var menu : List.of(MortgageContent.LOAN_TERMINAL_MENU, MortgageContent.PLAYER_LOAN_TERMINAL_MENU,
                MortgageContent.LOAN_TABLET_MENU, MortgageContent.CREDIT_HISTORY_MENU, MortgageContent.PAWNSHOP_MENU,
                MortgageContent.PRICE_LIST_MENU)) {
            assertTrue(MenuScreens.has(menu.get()), menu.getId().toString());
        }
        assertEquals("Create: Sberbank", MortgageContent.CREATIVE_TAB.get().getDisplayName().getString());
        assertTrue(world.resolve("serverconfig/mortgage-server.toml").toFile().isFile());
        List<String> output = console.run("join Alice op", "/mortgage rate 30", "Alice /mortgage rate 31", "/mortgage rate 5");
        assertEquals(List.of("Alice joined the game", "[console] Daily interest rate set to 30%.",
                "[Alice] Daily interest rate set to 31%.",
                "[console] Integer must not be less than 12, found 5 at position 14: ...gage rate <--[HERE]"), output);
        assertTrue(new ItemStack(MortgageContent.LOAN_TABLET.get()).getHoverName().getString().contains("Tablet"));
    }
}
