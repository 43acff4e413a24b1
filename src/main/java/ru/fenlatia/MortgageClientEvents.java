/*
 * Registers client screen factories for five menu types on the mod event bus, on the client
 * distribution only. Both loan terminal menu types open LoanTerminalScreen, which picks its layout
 * from the menu's peerLendingMode.
 */
package ru.fenlatia;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "mortgage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MortgageClientEvents {
    private MortgageClientEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MortgageContent.LOAN_TERMINAL_MENU.get(), (menu, inventory, title) ->
                new LoanTerminalScreen(menu, inventory, title));
        // Sharing LoanTerminalScreen requires this menu type to produce a LoanTerminalMenu as
        // well.
        event.register(MortgageContent.PLAYER_LOAN_TERMINAL_MENU.get(), (menu, inventory, title) ->
                new LoanTerminalScreen(menu, inventory, title));
        event.register(MortgageContent.LOAN_TABLET_MENU.get(), (menu, inventory, title) ->
                new LoanTabletScreen(menu, inventory, title));
        event.register(MortgageContent.CREDIT_HISTORY_MENU.get(), (menu, inventory, title) ->
                new CreditHistoryTabletScreen(menu, inventory, title));
        event.register(MortgageContent.PAWNSHOP_MENU.get(), (menu, inventory, title) ->
                new PawnshopScreen(menu, inventory, title));
    }
}
