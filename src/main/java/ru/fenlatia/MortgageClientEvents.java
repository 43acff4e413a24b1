package ru.fenlatia;

import net.minecraft.world.inventory.MenuType;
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
        event.register((MenuType) MortgageContent.LOAN_TERMINAL_MENU.get(), (menu, inventory, title) ->
                new LoanTerminalScreen((LoanTerminalMenu) menu, inventory, title));
        event.register((MenuType) MortgageContent.PLAYER_LOAN_TERMINAL_MENU.get(), (menu, inventory, title) ->
                new LoanTerminalScreen((LoanTerminalMenu) menu, inventory, title));
        event.register((MenuType) MortgageContent.LOAN_TABLET_MENU.get(), (menu, inventory, title) ->
                new LoanTabletScreen((LoanTabletMenu) menu, inventory, title));
        event.register((MenuType) MortgageContent.CREDIT_HISTORY_MENU.get(), (menu, inventory, title) ->
                new CreditHistoryTabletScreen((CreditHistoryTabletMenu) menu, inventory, title));
        event.register((MenuType) MortgageContent.PAWNSHOP_MENU.get(), (menu, inventory, title) ->
                new PawnshopScreen((PawnshopMenu) menu, inventory, title));
    }
}
