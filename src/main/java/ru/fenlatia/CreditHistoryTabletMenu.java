/*
 * Holds a read-only snapshot of a player's credit score, score limit, ban days and loan history
 * for display, with no slots and no item interaction. The server builds it from live data, while
 * the client builds it by decoding the buffer written when the menu opens, in the same field
 * order. Clicks, quick moves and pick-all do nothing, so the menu only carries data to the screen.
 */
package ru.fenlatia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CreditHistoryTabletMenu extends AbstractContainerMenu {
    private final List<LoanHistoryEntry> entries; private final int score, scoreLimit; private final long banDays;
    public CreditHistoryTabletMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(MortgageContent.CREDIT_HISTORY_MENU.get(), id);
        score = buf.readVarInt(); scoreLimit = buf.readVarInt(); banDays = buf.readLong();
        int count = buf.readVarInt();
        // Rejects a negative or oversized count before allocating, so a malformed buffer cannot
        // request a huge list capacity.
        if (count < 0 || count > 100_000) throw new IllegalArgumentException("Invalid credit history entry count: " + count);
        entries = new ArrayList<>(count);
        // paidAfterDays and overdueDays are sent; the fifth field is not transmitted
        for (int i = 0; i < count; i++) entries.add(new LoanHistoryEntry(buf.readLong(), buf.readLong(), buf.readVarInt(), buf.readVarInt(), 0L, buf.readLong(), buf.readLong()));
    }
    public CreditHistoryTabletMenu(int id, Inventory inventory, List<LoanHistoryEntry> entries, int score, int scoreLimit, long banDays) {
        super(MortgageContent.CREDIT_HISTORY_MENU.get(), id);
        // List.copyOf yields an unmodifiable list and throws if any element is null.
        this.entries = List.copyOf(entries); this.score = score; this.scoreLimit = scoreLimit; this.banDays = banDays;
    }
    public List<LoanHistoryEntry> entries() { return entries; }
    public int score() { return score; }
    public int scoreLimit() { return scoreLimit; }
    public long banDays() { return banDays; }
    /**
     * Returning true keeps the menu open regardless of where the player is or what they hold.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    @Override public void clicked(int slotId, int button, ClickType clickType, Player player) {}
}
