/*
 * Declares the mod's configuration spec in two sections: "loans", holding interest-rate bounds,
 * loan size and term limits, a credit score threshold, an auto-repayment switch and optional
 * inventory price overrides, and "pawnshop", holding per-item sale prices. Every value is defined
 * once in the static initializer and built into SPEC, and other code reads the settings through
 * the public handles.
 */
package ru.fenlatia;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MortgageConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue AUTO_REPAYMENT;
    public static final ModConfigSpec.IntValue DAILY_RATE_PERCENT;
    public static final ModConfigSpec.IntValue MIN_DAILY_RATE_PERCENT;
    public static final ModConfigSpec.IntValue MAX_DAILY_RATE_PERCENT;
    public static final ModConfigSpec.IntValue MAX_RATE_CHANGE_PER_UPDATE;
    public static final ModConfigSpec.LongValue MAX_LOAN_AMOUNT;
    public static final ModConfigSpec.IntValue MAX_TERM_DAYS;
    public static final ModConfigSpec.IntValue CREDIT_SCORE_LIMIT;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> INVENTORY_ITEM_PRICES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PAWNSHOP_ITEM_PRICES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("loans");
        // Every rate setting uses the same 12 to 100 point range, so the initial rate and both
        // controller bounds share one scale.
        DAILY_RATE_PERCENT = builder.comment("Initial daily interest rate in whole percent points.")
                .defineInRange("dailyRatePercent", 27, 12, 100);
        MIN_DAILY_RATE_PERCENT = builder.comment("Minimum daily interest rate used by the redstone rate controller in whole percent points.")
                .defineInRange("minDailyRatePercent", 12, 12, 100);
        MAX_DAILY_RATE_PERCENT = builder.comment("Maximum daily interest rate used by the redstone rate controller in whole percent points.")
                .defineInRange("maxDailyRatePercent", 100, 12, 100);
        // The 1 to 10 range caps how far one redstone update may move the rate, for example at
        // most 1 point per update by default.
        MAX_RATE_CHANGE_PER_UPDATE = builder.comment("Maximum absolute daily-rate change, in whole percentage points, per redstone update.")
                .defineInRange("maxRateChangePerUpdate", 1, 1, 10);
        // A long value whose default equals the top of its range, so the default is already the
        // largest principal allowed.
        MAX_LOAN_AMOUNT = builder.comment("Maximum loan principal in spurs.")
                .defineInRange("maxLoanAmount", 1_000_000_000L, 1L, 1_000_000_000L);
        MAX_TERM_DAYS = builder.comment("Maximum loan term in Minecraft days.")
                .defineInRange("maxTermDays", 365, 1, 100_000);
        CREDIT_SCORE_LIMIT = builder.comment("Absolute creditworthiness score required for rewards or the default penalty.")
                .defineInRange("creditScoreLimit", 100, 1, 100_000);
        AUTO_REPAYMENT = builder.comment("Automatically repay the full outstanding loan when new funds arrive and the borrower's bank account has enough spurs. Loan proceeds themselves do not trigger repayment.")
                .define("autoRepayment", false);
        // Each entry must be "namespace:path=price" in lowercase resource-location characters,
        // with a price of 1 to 12 digits and no leading zero. That allows 1 through 999999999999,
        // which fits in a long. "minecraft:diamond=100" passes, while "minecraft:diamond=0" and
        // "Minecraft:Diamond=5" fail.
        INVENTORY_ITEM_PRICES = builder.comment("Optional overrides for item prices in spurs, one item per entry, for example \"minecraft:diamond=100\". Items without an override use the built-in price categories.")
                .defineListAllowEmpty(
                "inventoryItemPrices",
                List.of(),
                value -> value instanceof String entry && entry.matches("[a-z0-9_.-]+:[a-z0-9/._-]+=[1-9][0-9]{0,11}")
        );
        builder.pop();

        builder.comment("Individual pawnshop item prices in spurs.").push("pawnshop");
        // Unlike inventoryItemPrices, this pattern allows zero and leading zeros, which matches
        // the rule that zero disables selling. For example "minecraft:diamond=0" is accepted here
        // but rejected above.
        PAWNSHOP_ITEM_PRICES = builder.comment("One entry per item, for example \"minecraft:diamond=12000\". Zero disables selling that item.")
                .defineListAllowEmpty(
                "itemPrices",
                List.of(),
                value -> value instanceof String entry && entry.matches("[a-z0-9_.-]+:[a-z0-9/._-]+=[0-9]{1,12}")
        );
        builder.pop();
        // Both sections are popped first, so the builder's path stack is back at the root when the
        // spec is built.
        SPEC = builder.build();
    }

    /**
     * Never instantiated; the class only holds static handles.
     */
    private MortgageConfig() {
    }
}
