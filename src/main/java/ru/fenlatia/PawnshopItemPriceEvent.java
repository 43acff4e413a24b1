/*
 * Event that lets listeners override the pawnshop unit price of an item stack. It starts at the
 * default price and can be replaced through setUnitPrice, which rejects negative values. The stack
 * is copied on construction and on every read, so listeners cannot alter the caller's stack or the
 * one held here.
 */
package ru.fenlatia;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/**
 * Lets listeners override the pawnshop unit price of an item.
 */
public final class PawnshopItemPriceEvent extends Event {
    private final ItemStack stack;
    private final long defaultUnitPrice;
    private long unitPrice;

    public PawnshopItemPriceEvent(ItemStack stack, long defaultUnitPrice) {
        this.stack = stack.copy();
        // A negative default is raised to zero, and the working price starts equal to it.
        this.defaultUnitPrice = Math.max(0L, defaultUnitPrice);
        this.unitPrice = this.defaultUnitPrice;
    }

    public ItemStack stack() {
        return stack.copy();
    }

    public long defaultUnitPrice() {
        return defaultUnitPrice;
    }

    public long unitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        if (unitPrice < 0L) {
            throw new IllegalArgumentException("Pawnshop unit price must not be negative");
        }
        this.unitPrice = unitPrice;
    }
}
