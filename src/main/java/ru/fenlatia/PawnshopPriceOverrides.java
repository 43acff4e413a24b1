/*
 * Answers each PawnshopItemPriceEvent by looking up the stack's item registry id in the configured
 * price list. It sets a manual unit price from the first entry whose key matches.
 */
package ru.fenlatia;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Applies manual prices from the configured "item_id=price" entries.
 */
@EventBusSubscriber(modid = "mortgage")
public final class PawnshopPriceOverrides {

    private PawnshopPriceOverrides() {
    }

    @SubscribeEvent
    public static void overridePawnshopPrice(PawnshopItemPriceEvent event) {
        String itemId = BuiltInRegistries.ITEM.getKey(event.stack().getItem()).toString();
        for (String entry : PawnshopPriceConfig.ITEM_PRICES.get()) {
            // Splits at the last '=', so "minecraft:diamond=500" yields the key
            // "minecraft:diamond" and the price 500. Entries with no '=' (-1) or an empty key (0)
            // are skipped.
            int separator = entry.lastIndexOf('=');
            if (separator > 0 && entry.substring(0, separator).equals(itemId)) {
                event.setUnitPrice(Long.parseLong(entry.substring(separator + 1)));
                return;
            }
        }
    }
}
