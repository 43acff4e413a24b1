/*
 * Exposes the mod id and an alias for the pawnshop "item_id=price" list held by MortgageConfig.
 */
package ru.fenlatia;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PawnshopPriceConfig {

    public static final String MOD_ID = "mortgage";
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_PRICES =
        MortgageConfig.PAWNSHOP_ITEM_PRICES;

    private PawnshopPriceConfig() {
    }
}
