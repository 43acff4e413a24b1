/*
 * Holds the pawnshop price entries being edited, capped at 64 strings of at most 256 characters.
 * The server constructor truncates the config list, writeEntries writes the same truncated count
 * into the opening buffer, and readEntries rebuilds the list on the client. Reading fails outright
 * on a count outside 0–64. The menu has no slots and stays open only while the player keeps
 * instant-build mode.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class PriceListMenu extends AbstractContainerMenu {

    public static final int MAX_ENTRIES = 64;
    private static final int MAX_ENTRY_LENGTH = 256;

    private final List<String> entries;

    public PriceListMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, readEntries(buffer));
    }

    public PriceListMenu(int containerId, Inventory inventory, List<? extends String> entries) {
        super(MortgageContent.PRICE_LIST_MENU.get(), containerId);
        // Truncates to the same 64 entries that writeEntries sends, so both sides start with the
        // same list; for example, 70 config entries become 64.
        int entryCount = Math.min(entries.size(), MAX_ENTRIES);
        this.entries = new ArrayList<>(entries.subList(0, entryCount));
    }

    public static void writeEntries(RegistryFriendlyByteBuf buffer) {
        writeEntries(buffer, PawnshopPriceConfig.ITEM_PRICES.get());
    }

    public static void writeEntries(RegistryFriendlyByteBuf buffer, List<? extends String> entries) {
        int entryCount = Math.min(entries.size(), MAX_ENTRIES);
        buffer.writeVarInt(entryCount);
        for (int index = 0; index < entryCount; index++) {
            buffer.writeUtf(entries.get(index), MAX_ENTRY_LENGTH);
        }
    }

    private static List<String> readEntries(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        // A count outside 0–64 cannot have come from writeEntries, so the open is aborted instead
        // of allocating for it.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid price-list entry count: " + count);
        }
        List<String> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(buffer.readUtf(MAX_ENTRY_LENGTH));
        }
        return entries;
    }

    public List<String> entries() {
        // Returns an unmodifiable copy, so callers edit their own list rather than the menu's.
        return List.copyOf(entries);
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getAbilities().instabuild;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }
}
