/*
 * Prices player items and uses those prices to seize inventory against an unpaid loan. A unit
 * price comes from a configured item list or, failing that, from a built-in estimate: cheap for
 * basic junk and for items crafted from basic resources, otherwise by rarity, with enchanted items
 * raised to the epic price. Every price then passes through a PawnshopItemPriceEvent on the
 * NeoForge bus, and the value read back from the event is used. Stack and inventory totals
 * multiply and add with saturation at Long.MAX_VALUE. collect sells the main inventory, then
 * armor, then offhand until the loan closes; if the loan is still open and the inventory ends
 * empty, it applies health penalties for the elapsed collection days.
 */
package ru.fenlatia;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;

public final class DebtCollection {
    /**
     * Configured entries already logged as unknown, so each bad entry is warned about only once
     * for the life of this class rather than on every price lookup.
     */
    private static final Set<String> WARNED_UNKNOWN_ITEMS = new HashSet<>();

    /**
     * Per-unit price ladder. The same thresholds pick both the tier label and the chat colour, so
     * priceTierLabel and styleForPrice must change together. Rarity maps only up to EPIC;
     * LEGENDARY and MYTHIC are reached through stack totals, configured prices or event listeners.
     */
    private static final long COMMON_PRICE = 5L;
    private static final long UNCOMMON_PRICE = 200L;
    private static final long RARE_PRICE = 1_200L;
    private static final long EPIC_PRICE = 6_000L;
    private static final long LEGENDARY_PRICE = 20_000L;
    private static final long MYTHIC_PRICE = 60_000L;

    private DebtCollection() {
    }

    /**
     * Without a recipe manager the crafted-from-basics check is skipped, so such items fall back
     * to their rarity price. Configured prices are not consulted on this path.
     */
    public static long evaluateStack(ItemStack stack) {
        return evaluateStack(stack, null, null);
    }

    public static long evaluateStack(ItemStack stack, RecipeManager recipes, HolderLookup.Provider registries) {
        if (stack.isEmpty()) {
            return 0L;
        }
        long unitPrice = priceWithExtensions(stack, evaluateItemPrice(stack.getItem(), stack, recipes, registries));
        // The stack is non-empty, so its count is at least one and the division is defined. If
        // unit price times count would exceed Long.MAX_VALUE, the result saturates there instead
        // of wrapping negative.
        return unitPrice > Long.MAX_VALUE / stack.getCount() ? Long.MAX_VALUE : unitPrice * stack.getCount();
    }

    // Valued as debt collection sells it: a configured inventory price comes before the built-in one
    public static long evaluateCollectedStack(ItemStack stack, RecipeManager recipes, HolderLookup.Provider registries) {
        if (stack.isEmpty()) {
            return 0L;
        }
        // The built-in estimate is computed even when a configured price exists, because
        // getOrDefault takes its fallback as an argument.
        long unitPrice = priceWithExtensions(stack, configuredPrices().getOrDefault(stack.getItem(),
                evaluateItemPrice(stack.getItem(), stack, recipes, registries)));
        return unitPrice > Long.MAX_VALUE / stack.getCount() ? Long.MAX_VALUE : unitPrice * stack.getCount();
    }

    public static long evaluateInventory(Inventory inventory) {
        return evaluateInventory(inventory, null, null);
    }

    /**
     * Sums collected-stack values over every slot index the inventory reports, which includes
     * armor and offhand. For example, 64 uncommon items at 200 plus one enchanted sword at 6,000
     * give 18,800.
     */
    public static long evaluateInventory(Inventory inventory, RecipeManager recipes, HolderLookup.Provider registries) {
        long total = 0L;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                total = addSaturated(total, evaluateCollectedStack(stack, recipes, registries));
            }
        }
        return total;
    }

    public static Component priceTag(ItemStack stack) {
        return priceTag(stack, null, null);
    }

    public static Component priceTag(ItemStack stack, RecipeManager recipes, HolderLookup.Provider registries) {
        long price = evaluateCollectedStack(stack, recipes, registries);
        // Zero covers empty stacks and currency items. Negative values can come only from
        // configured prices or event listeners, and both show a dash.
        if (price <= 0L) {
            return Component.literal("-");
        }
        // The colour follows the stack total, not the unit price: 64 uncommon items at 200 give
        // 12,800, which falls in the gold epic band even though a single item would be green.
        return Component.translatable("mortgage.inventory.item_price", price).withStyle(styleForPrice(price));
    }

    public static boolean isCurrencyItem(Item item) {
        // Any item registered under the numismatics namespace counts as money. It is priced at
        // zero and is never sold during collection.
        return BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("numismatics");
    }

    public static String priceTierLabel(long price) {
        if (price >= MYTHIC_PRICE) return "mortgage.inventory.tier.mythic";
        if (price >= LEGENDARY_PRICE) return "mortgage.inventory.tier.legendary";
        if (price >= EPIC_PRICE) return "mortgage.inventory.tier.epic";
        if (price >= RARE_PRICE) return "mortgage.inventory.tier.rare";
        if (price >= UNCOMMON_PRICE) return "mortgage.inventory.tier.uncommon";
        return "mortgage.inventory.tier.common";
    }

    /**
     * Callers pass how many collection days have passed. savedData is marked dirty only when
     * something was sold.
     */
    public static void collect(Loan loan, ServerPlayer player, LoanSavedData savedData, long elapsedCollectionDays) {
        Inventory inventory = player.getInventory();
        Map<Item, Long> prices = configuredPrices();
        // Compartments are sold in a fixed order, and later ones are skipped once the loan closes.
        // Armor and offhand are therefore taken only when the main inventory did not cover the
        // debt.
        long collected = sellCompartment(loan, inventory, inventory.items, prices, player);
        if (!loan.isClosed()) {
            collected = addSaturated(collected, sellCompartment(loan, inventory, inventory.armor, prices, player));
        }
        if (!loan.isClosed()) {
            collected = addSaturated(collected, sellCompartment(loan, inventory, inventory.offhand, prices, player));
        }

        if (collected > 0L) {
            savedData.setDirty();
            player.sendSystemMessage(Component.translatable("mortgage.collection.items_sold", collected));
        }

        // Penalties apply only while the loan is still open and nothing at all is left. Currency
        // and zero-priced items are never sold, so a player still holding any of them avoids the
        // penalty.
        if (loan.isClosed() || !inventory.isEmpty()) {
            return;
        }

        // A day on which items were sold does not count towards the health penalty.
        long wipedDays = Math.max(0L, elapsedCollectionDays - (collected > 0L ? 1L : 0L));
        boolean reduced = false;
        // With three elapsed days and a sale on this run, two penalties are tried. The loop stops
        // at the first one applyHealthPenalty refuses, and the message reports max health after
        // the reductions.
        for (long day = 0L; day < wipedDays; day++) {
            if (!savedData.applyHealthPenalty(player)) {
                break;
            }
            reduced = true;
        }
        if (reduced) {
            player.sendSystemMessage(Component.translatable("mortgage.collection.health_reduced", player.getMaxHealth()));
        }
    }

    /**
     * Sells from the given list, which must be one of inventory's own compartments because stacks
     * are shrunk in place. Returns the saturated sum counted against the loan.
     */
    private static long sellCompartment(
            Loan loan,
            Inventory inventory,
            List<ItemStack> compartment,
            Map<Item, Long> prices,
            ServerPlayer player
    ) {
        RecipeManager recipes = player.level().getRecipeManager();
        HolderLookup.Provider registries = player.level().registryAccess();
        long collected = 0L;
        for (ItemStack stack : compartment) {
            if (stack.isEmpty() || isCurrencyItem(stack.getItem())) {
                continue;
            }
            // A configured price wins over the estimate. A raw or extended price of zero or less
            // means the item is left unsold.
            long rawUnitPrice = prices.getOrDefault(stack.getItem(), evaluateItemPrice(stack.getItem(), stack, recipes, registries));
            if (rawUnitPrice <= 0L) {
                continue;
            }
            long unitPrice = priceWithExtensions(stack, rawUnitPrice);
            if (unitPrice <= 0L) {
                continue;
            }
            // Sell one item at a time until the stack is gone or the loan is repaid.
            while (!stack.isEmpty() && !loan.isClosed()) {
                // The total is read before the credit and repay calls, so the counted amount is
                // capped at what was owed: with a total of 12 and a unit price of 5 the sale
                // counts 5, and with a total of 2 it counts only 2.
                long before = loan.total();
                NumismaticsCurrency.creditLoanPrincipal(loan, unitPrice);
                loan.repay(unitPrice);
                collected = addSaturated(collected, Math.min(before, unitPrice));
                // Shrinking the live stack removes the item from the inventory; setChanged then
                // flags the inventory as modified.
                stack.shrink(1);
                inventory.setChanged();
            }
        }
        return collected;
    }

    private static long priceWithExtensions(ItemStack stack, long defaultPrice) {
        // Currency returns zero before the event is posted, so listeners never see money and
        // cannot give it a sale price.
        if (isCurrencyItem(stack.getItem())) {
            return 0L;
        }
        PawnshopItemPriceEvent event = new PawnshopItemPriceEvent(stack, defaultPrice);
        NeoForge.EVENT_BUS.post(event);
        return event.unitPrice();
    }

    private static long evaluateItemPrice(Item item, ItemStack stack, RecipeManager recipes, HolderLookup.Provider registries) {
        if (isCurrencyItem(item)) {
            return 0L;
        }
        // Junk and basic-crafted items take the lowest price regardless of rarity or enchantments.
        // The recipe check needs both the recipe manager and the registries.
        if (isTrashItem(item) || (recipes != null && registries != null && simpleCraftedItems(recipes, registries).contains(item))) {
            return COMMON_PRICE;
        }
        long price = rarityPrice(stack.getRarity());
        // An enchanted common item rises to 6,000, while an enchanted epic item stays at 6,000.
        if (stack.isEnchanted()) {
            price = Math.max(price, EPIC_PRICE);
        }
        return price;
    }

    private static long rarityPrice(Rarity rarity) {
        if (rarity == Rarity.EPIC) return EPIC_PRICE;
        if (rarity == Rarity.RARE) return RARE_PRICE;
        if (rarity == Rarity.UNCOMMON) return UNCOMMON_PRICE;
        return COMMON_PRICE;
    }

    /**
     * Raw world materials such as stone, dirt, sand, logs and a few listed blocks, tested against
     * each block's default state.
     */
    private static boolean isNaturalBlock(Block block) {
        return block.defaultBlockState().is(BlockTags.BASE_STONE_OVERWORLD)
                || block.defaultBlockState().is(BlockTags.BASE_STONE_NETHER)
                || block.defaultBlockState().is(BlockTags.DIRT)
                || block.defaultBlockState().is(BlockTags.SAND)
                || block.defaultBlockState().is(BlockTags.LOGS)
                || block == Blocks.GRAVEL
                || block == Blocks.CLAY
                || block == Blocks.SNOW_BLOCK
                || block == Blocks.ICE
                || block == Blocks.PACKED_ICE
                || block == Blocks.BLUE_ICE
                || block == Blocks.COBBLESTONE
                || block == Blocks.MOSS_BLOCK
                || block == Blocks.MUD
                || block == Blocks.ROOTED_DIRT
                || block == Blocks.COARSE_DIRT
                || block == Blocks.PODZOL
                || block == Blocks.MYCELIUM
                || block == Blocks.NETHERRACK
                || block == Blocks.END_STONE;
    }

    // Cached per recipe manager, so a datapack reload yields a fresh set.
    private static final Map<RecipeManager, Set<Item>> SIMPLE_CRAFTED_ITEMS = new WeakHashMap<>();

    /**
     * The lock makes lookup and fill one atomic step. The full recipe scan runs once per manager,
     * and the weak keys let an unused manager and its set be dropped.
     */
    private static Set<Item> simpleCraftedItems(RecipeManager recipes, HolderLookup.Provider registries) {
        synchronized (SIMPLE_CRAFTED_ITEMS) {
            return SIMPLE_CRAFTED_ITEMS.computeIfAbsent(recipes, ignored -> findSimpleCraftedItems(recipes, registries));
        }
    }

    // Collects results of crafting recipes made from at most two kinds of basic resources.
    private static Set<Item> findSimpleCraftedItems(RecipeManager recipes, HolderLookup.Provider registries) {
        Set<Item> simpleItems = new HashSet<>();
        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Only regular crafting recipes count; special ones are skipped.
            if (recipe.getType() != RecipeType.CRAFTING || recipe.isSpecial()) {
                continue;
            }

            Set<String> simpleIngredientTypes = new HashSet<>();
            boolean simple = true;
            for (Ingredient ingredient : recipe.getIngredients()) {
                // Empty grid slots do not count as ingredients.
                if (ingredient.isEmpty()) {
                    continue;
                }

                ItemStack[] alternatives = ingredient.getItems();
                // An ingredient that resolves to no items, such as an empty tag, makes the recipe
                // non-simple.
                if (alternatives.length == 0) {
                    simple = false;
                    break;
                }

                // Each ingredient becomes the sorted, pipe-joined list of its accepted item ids,
                // so the same choice set in any order is one kind. Oak planks in four slots and
                // sticks in two give two kinds and can pass; a third distinct kind fails the
                // recipe.
                String signature = Arrays.stream(alternatives)
                        .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                        .sorted()
                        .reduce((left, right) -> left + "|" + right)
                        .orElse("");
                simpleIngredientTypes.add(signature);
                // Every alternative must be a basic resource, not just one of them.
                if (simpleIngredientTypes.size() > 2 || Arrays.stream(alternatives)
                        .anyMatch(stack -> !isSimpleResource(stack.getItem()))) {
                    simple = false;
                    break;
                }
            }

            // A recipe made only of empty slots has no kinds and is not counted.
            if (simple && !simpleIngredientTypes.isEmpty()) {
                ItemStack result = recipe.getResultItem(registries);
                if (!result.isEmpty()) {
                    simpleItems.add(result.getItem());
                }
            }
        }
        // This immutable copy is what the cache stores and hands to every caller.
        return Set.copyOf(simpleItems);
    }

    private static boolean isSimpleResource(Item item) {
        // Junk items count as basic resources too, so recipes built from planks or sticks qualify.
        if (isTrashItem(item)) {
            return true;
        }
        return item instanceof BlockItem blockItem && isNaturalBlock(blockItem.getBlock());
    }

    private static boolean isTrashItem(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Matches on the id path only and ignores the namespace, so a modded item with the same
        // path or suffix, such as any name ending in _slab, is also junk.
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return path.equals("stick")
                || path.equals("torch")
                || path.equals("redstone_torch")
                || path.equals("soul_torch")
                || path.equals("crafting_table")
                || path.equals("chest")
                || path.equals("barrel")
                || path.equals("ladder")
                || path.equals("bowl")
                || path.equals("lever")
                || path.equals("painting")
                || path.equals("item_frame")
                || path.endsWith("_button")
                || path.endsWith("_pressure_plate")
                || path.endsWith("_slab")
                || path.endsWith("_stairs")
                || path.endsWith("_fence")
                || path.endsWith("_fence_gate")
                || path.endsWith("_trapdoor")
                || path.endsWith("_door")
                || path.endsWith("_planks")
                || path.endsWith("_sign")
                || path.endsWith("_hanging_sign");
    }

    private static ChatFormatting styleForPrice(long price) {
        // Bands match priceTierLabel one for one, from dark red at 60,000 and up down to dark
        // green below 200.
        if (price >= MYTHIC_PRICE) return ChatFormatting.DARK_RED;
        if (price >= LEGENDARY_PRICE) return ChatFormatting.RED;
        if (price >= EPIC_PRICE) return ChatFormatting.GOLD;
        if (price >= RARE_PRICE) return ChatFormatting.YELLOW;
        if (price >= UNCOMMON_PRICE) return ChatFormatting.GREEN;
        return ChatFormatting.DARK_GREEN;
    }

    private static Map<Item, Long> configuredPrices() {
        // Rebuilt from config on every call. Each entry is split at its last '=' into an id and a
        // per-item long price. Ids that resolve to air are skipped with a one-time warning, and a
        // later entry for the same item replaces the earlier price.
        Map<Item, Long> prices = new HashMap<>();
        for (String entry : MortgageConfig.INVENTORY_ITEM_PRICES.get()) {
            int separator = entry.lastIndexOf('=');
            ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, separator));
            long price = Long.parseLong(entry.substring(separator + 1));
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == Items.AIR) {
                if (WARNED_UNKNOWN_ITEMS.add(entry)) {
                    MortgageMod.LOGGER.warn("Ignoring inventory sale price for unknown item '{}'", entry);
                }
                continue;
            }
            prices.put(item, price);
        }
        return prices;
    }

    private static long addSaturated(long left, long right) {
        // For a non-negative right operand, a sum that would overflow clamps instead:
        // (Long.MAX_VALUE - 3) + 5 yields Long.MAX_VALUE.
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
