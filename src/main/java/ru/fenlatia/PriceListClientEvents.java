/*
 * Registers PriceListScreen as the client screen for the price-list menu type, on the mod event
 * bus and only on the client distribution.
 */
package ru.fenlatia;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "mortgage", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PriceListClientEvents {

    private PriceListClientEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MortgageContent.PRICE_LIST_MENU.get(),
            (menu, inventory, title) -> new PriceListScreen(menu, inventory, title));
    }
}
